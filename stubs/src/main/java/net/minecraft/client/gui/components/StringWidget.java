package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/* Stand-in for Minecraft's StringWidget: the members the mod calls, in their plainest working form. */
public class StringWidget extends AbstractWidget {

    public StringWidget(Component message, Font font) {
        this(0, 0, font.m_92852_(message), font.f_92710_, message, font);
    }

    public StringWidget(int x, int y, int width, int height, Component message, Font font) {
        super(x, y, width, height, message);
        // Only f_93623_ is cleared; the separate active flag stays true, while Minecraft clears
        // its single active field.
        this.f_93623_ = false;
    }

    /** renderWidget: its message, centred */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(net.minecraft.client.Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + m_5711_() / 2, m_252907_() + (m_93694_() - 8) / 2, 0xFFFFFF);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }
}
