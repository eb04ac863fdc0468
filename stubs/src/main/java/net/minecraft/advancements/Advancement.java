package net.minecraft.advancements;

/* Stand-in for Minecraft's Advancement: the members the mod calls, in their plainest working form. */
public class Advancement {
}
