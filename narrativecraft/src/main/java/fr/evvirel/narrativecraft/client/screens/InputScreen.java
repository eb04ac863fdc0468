package fr.evvirel.narrativecraft.client.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Asks for one line of text. Done (or Enter) hands the text, as typed, to the callback, which
 * decides whether to accept it and which screen comes next; Cancel (or Escape) goes back to the
 * last screen without calling it.
 */
public class InputScreen extends Screen {

    private static final int DEFAULT_MAX_LENGTH = 32;

    private final Consumer<String> onConfirm;
    private final Screen lastScreen;
    private final int maxLength;
    private EditBox input;
    private String text = "";

    public InputScreen(Component prompt, Consumer<String> onConfirm, Screen lastScreen) {
        this(prompt, onConfirm, lastScreen, DEFAULT_MAX_LENGTH);
    }

    public InputScreen(Component prompt, Consumer<String> onConfirm, Screen lastScreen, int maxLength) {
        super(prompt);
        this.onConfirm = onConfirm;
        this.lastScreen = lastScreen;
        this.maxLength = maxLength;
    }

    @Override
    protected void m_7856_() {
        int width = Math.min(300, f_96543_ - 20);
        int x = f_96543_ / 2 - width / 2;
        int y = f_96544_ / 2 - 20;
        input = new EditBox(f_96547_, x, y, width, 20, f_96539_);
        input.m_94199_(maxLength);
        // Kept across a rebuild (window resize), so nothing typed is lost.
        input.m_94144_(text);
        input.m_94151_(value -> text = value);
        m_142416_(input);
        m_7522_(input);
        int half = (width - 4) / 2;
        m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> confirm())
                .m_252987_(x, y + 26, half, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), b -> m_7379_())
                .m_252987_(x + half + 4, y + 26, half, 20).m_253136_());
    }

    private void confirm() {
        onConfirm.accept(input.m_94155_());
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter and keypad Enter confirm.
        if (keyCode == 257 || keyCode == 335) {
            confirm();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, f_96544_ / 2 - 36, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(lastScreen);
    }
}
