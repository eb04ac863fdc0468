package net.minecraft.client.gui.components.toasts;

/* Stand-in for Minecraft's Toast: the members the mod calls, in their plainest working form. */
public interface Toast {
}
