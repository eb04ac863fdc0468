package fr.evvirel.narrativecraft.client.screens;

import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.nopasszone.ClientNoPassZoneMakerEditorMaker;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * An empty screen that frees the mouse over the world without pausing it or drawing a
 * background, so an editor can draw its own buttons on the HUD and take the clicks.
 */
public class ClearScreen extends Screen {

    public ClearScreen() {
        super(Component.m_237119_());
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (ClientNarrativeCraftMod.getInstance().getPlayerSession().getEditor() instanceof ClientNoPassZoneMakerEditorMaker editor) {
            editor.mouseClicked(mouseX, mouseY, button, false);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
