package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/* Stand-in for Minecraft's MultiLineEditBox: the members the mod calls, in their plainest working form. */
/** A multi-line text box: holds its text; typed characters are appended. */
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

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }
}
