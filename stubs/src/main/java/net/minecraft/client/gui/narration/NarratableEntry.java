package net.minecraft.client.gui.narration;

/* Stand-in for Minecraft's NarratableEntry: the members the mod calls, in their plainest working form. */
public interface NarratableEntry {
}
