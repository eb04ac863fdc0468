package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/* Stand-in for Minecraft's MultiLineEditBox: the members the mod calls, in their plainest working form. */
/** A multi-line text box: holds its text and draws it; typed characters are appended. */
public class MultiLineEditBox extends AbstractScrollWidget {
    private String value = "";

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
    }

    /** setValue */
    public void m_240159_(String value) {
        this.value = value;
    }

    /** getValue */
    public String m_239249_() {
        return value;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        value += codePoint;
        return true;
    }

    /** renderWidget: its text, a line each */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = net.minecraft.client.Minecraft.m_91087_().f_91062_;
        String[] lines = value.split("\n", -1);
        for (int i = 0; i < lines.length; i++) graphics.m_280488_(font, lines[i], m_252754_() + 4, m_252907_() + 4 + i * font.f_92710_, 0xE0E0E0);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }
}
