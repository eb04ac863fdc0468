/*
 * Only the message is drawn, at the centre; Minecraft's AbstractButton first draws the button's
 * background texture.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/* Stand-in for Minecraft's AbstractButton: the members the mod calls, in their plainest working form. */
public abstract class AbstractButton extends AbstractWidget {

    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** onPress */
    public abstract void m_5691_();

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_5691_();
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280372_(graphics, net.minecraft.client.Minecraft.m_91087_().f_91062_, 2, 0xFFFFFF);
    }

    /** renderString */
    public void m_280372_(GuiGraphics graphics, Font font, int margin, int color) {
        graphics.m_280653_(font, m_6035_(), m_252754_() + m_5711_() / 2, m_252907_() + (m_93694_() - 8) / 2, color);
    }
}
