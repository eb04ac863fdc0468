/*
 * A text button that passes itself to a callback supplied by the caller when pressed, and draws a
 * one-pixel frame while f_93622_ is true. The constructor stores the callback, and the press
 * override forwards to it. The render override draws the message text first and then the frame, so
 * the frame sits on top.
 */
package fr.evvirel.narrativecraft.client.screens.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class LayerSelectionButton extends AbstractButton {

    /**
     * Callback given at construction and called on every press; it receives this button, so one
     * handler can serve many buttons.
     */
    private final OnPress onPress;

    public LayerSelectionButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void m_5691_() {
        // The override does nothing besides this call, so all press behaviour comes from the
        // callback.
        this.onPress.onPress(this);
    }

    @Override
    protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280372_(guiGraphics, Minecraft.m_91087_().f_91062_, 2, 16777215);
        if (this.f_93622_) {
            // white outline around the hovered button
            int x = this.m_252754_();
            int y = this.m_252907_();
            // r and b are the exclusive right and bottom edges, so the strips at r - 1 and b - 1
            // cover the last pixel column and row. For example, x = 10 and width 50 give r = 60,
            // and the right strip fills column 59 only.
            int r = x + this.m_5711_();
            int b = y + this.m_93694_();
            guiGraphics.m_280509_(x, y, r, y + 1, 0xFFFFFFFF);
            guiGraphics.m_280509_(x, b - 1, r, b, 0xFFFFFFFF);
            guiGraphics.m_280509_(x, y, x + 1, b, 0xFFFFFFFF);
            guiGraphics.m_280509_(r - 1, y, r, b, 0xFFFFFFFF);
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput narrationElementOutput) {}

    /**
     * Lets screens build these buttons with a lambda that receives the pressed button.
     */
    public interface OnPress {
        void onPress(LayerSelectionButton button);
    }
}
