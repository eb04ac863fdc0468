package fr.evvirel.narrativecraft.client.screens;

import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.cameraangle.ClientCameraAngleMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.nopasszone.ClientNoPassZoneMakerEditorMaker;
import fr.evvirel.narrativecraft.editors.EditorMaker;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.network.handlers.ClientPacketHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * An empty screen that frees the mouse over the world without pausing it or drawing a
 * background, so the open editor can draw its own buttons on the HUD and take the mouse and keys.
 */
public class ClearScreen extends Screen {

    /** The screen open at the last client tick. */
    private static Screen lastScreen;

    public ClearScreen() {
        super(Component.m_237119_());
    }

    private static EditorMaker editor() {
        return ClientNarrativeCraftMod.getInstance().getPlayerSession().getEditor();
    }

    /**
     * Called each client tick: a screen opened over the cutscene, camera angle or no-pass zone editor (its
     * sub-screens, modal or not) hands back to a clear screen when it closes, so the editor's HUD takes the mouse
     * again. Escape on the clear screen itself still leaves the world to the player.
     */
    public static void handBack() {
        Minecraft minecraft = Minecraft.m_91087_();
        EditorMaker editor = editor();
        if (minecraft.f_91080_ == null && lastScreen != null && !(lastScreen instanceof ClearScreen)
                && editor != null && editor.getEnvironment() == NarrativeEnvironment.DEVELOPMENT
                && (editor instanceof ClientCutsceneMakerEditorMaker || editor instanceof ClientCameraAngleMakerEditorMaker
                || editor instanceof ClientNoPassZoneMakerEditorMaker)) {
            minecraft.m_91152_(new ClearScreen());
        }
        lastScreen = minecraft.f_91080_;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        EditorMaker editor = editor();
        if (editor instanceof ClientCutsceneMakerEditorMaker cutscene) {
            return cutscene.mouseClicked(mouseX, mouseY, button, false) || button == 0 && ClientPacketHandler.clickThroughCutsceneDialog();
        }
        if (editor instanceof ClientNoPassZoneMakerEditorMaker noPassZone) {
            noPassZone.mouseClicked(mouseX, mouseY, button, false);
            return true;
        }
        ClientCameraAngleMakerEditorMaker cameraAngle = ClientNarrativeCraftMod.getInstance().getCameraAngleMakerEditor();
        if (cameraAngle != null) {
            cameraAngle.mouseClicked(mouseX, mouseY, button, false);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (editor() instanceof ClientCutsceneMakerEditorMaker cutscene) {
            cutscene.mouseDragged(mouseX, mouseY, button, dragX, dragY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (editor() instanceof ClientCutsceneMakerEditorMaker cutscene) {
            cutscene.mouseReleased(mouseX, mouseY, button);
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (editor() instanceof ClientCutsceneMakerEditorMaker cutscene) {
            cutscene.keyPressed(keyCode, scanCode, modifiers);
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (editor() instanceof ClientCutsceneMakerEditorMaker cutscene) {
            cutscene.charTyped(codePoint, modifiers);
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
