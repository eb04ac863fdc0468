package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

/* Stand-in for Minecraft's Renderable: the members the mod calls, in their plainest working form. */
public interface Renderable {
    /** render */
    void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
