package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

/* Stand-in for Minecraft's InventoryScreen: the members the mod calls, in their plainest working form. */
public class InventoryScreen {
    /** renderEntityInInventoryFollowsMouse: there is no renderer, so nothing is drawn */
    public static void m_274545_(GuiGraphics graphics, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
    }
}
