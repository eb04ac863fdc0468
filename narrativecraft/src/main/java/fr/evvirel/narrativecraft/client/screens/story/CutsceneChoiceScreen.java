/*
 * Shows a column of cutscene choice buttons over the still-visible world and sends the index of
 * the first one clicked to the server as a C2SCutsceneChoiceSelected packet. show builds a screen,
 * records it in a shared static field and displays it; close dismisses only that recorded
 * instance. The screen does not pass ESC on and ignores manual closing, so it stays up until close
 * or a new screen replaces it.
 */
package fr.evvirel.narrativecraft.client.screens.story;

import fr.evvirel.narrativecraft.client.screens.components.ChoiceButtonWidget;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneChoiceSelected;
import fr.evvirel.narrativecraft.platform.Services;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Hosts the in-cutscene choice buttons. The currently shown instance is tracked in {@link #open}
 * so it can be dismissed through {@link #close()}.
 */
public class CutsceneChoiceScreen extends Screen {

    /**
     * Shared by every instance; show overwrites it without closing the previous screen, so close
     * only acts on the most recently shown one.
     */
    private static CutsceneChoiceScreen open;

    private final List<String> choices;
    private final List<ChoiceButtonWidget> buttons = new ArrayList<>();
    private boolean picked;

    public CutsceneChoiceScreen(List<String> choices) {
        super(Component.m_237119_());
        // The copy keeps later edits to the caller's list from changing the layout; List.copyOf
        // throws on a null list or null entries.
        this.choices = List.copyOf(choices);
    }

    public static void show(List<String> choices) {
        Minecraft mc = Minecraft.m_91087_();
        CutsceneChoiceScreen screen = new CutsceneChoiceScreen(choices);
        open = screen;
        mc.m_91152_(screen);
    }

    public static void close() {
        Minecraft mc = Minecraft.m_91087_();
        // The client is only cleared while its f_91080_ field still holds the recorded screen, so
        // a screen opened since is left alone; the record is dropped either way.
        if (open != null && mc.f_91080_ == open) {
            mc.m_91152_(null);
        }
        open = null;
    }

    protected void m_7856_() {
        // Clearing first keeps a repeated call from leaving stale widgets in the ticked list.
        buttons.clear();
        int rowGap = 4;
        int totalH = 0;
        List<ChoiceButtonWidget> temp = new ArrayList<>();
        for (int i = 0; i < choices.size(); i++) {
            ChoiceButtonWidget button = new ChoiceButtonWidget(choices.get(i), i, this::select);
            temp.add(button);
            totalH += button.m_93694_() + rowGap;
        }
        // Stacks the column so it ends 60 plus one gap above the bottom: with f_96544_ 240 and two
        // 20-high buttons, totalH is 48, so the rows start at 132 and 156.
        int y = this.f_96544_ - 60 - totalH;
        for (ChoiceButtonWidget button : temp) {
            button.m_252865_(f_96543_ / 2 - button.m_5711_() / 2);
            button.m_253211_(y);
            y += button.m_93694_() + rowGap;
            this.m_142416_(button);
            buttons.add(button);
        }
    }

    @Override
    public void m_86600_() {
        for (ChoiceButtonWidget button : buttons) button.tick();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        // No background - keep the world visible behind the choice buttons.
    }

    private void select(int index) {
        // One selection a screen: the next set of choices opens a new screen.
        if (picked) return;
        Services.PACKET.sendToServer(new C2SCutsceneChoiceSelected(index));
        picked = true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) return false; // ESC disabled
        // Every key other than ESC gets the default handling.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // Cannot be dismissed manually.
    }

    public boolean m_7043_() {
        return false;
    }
}
