package net.minecraft.server;

/* Stand-in for Minecraft's ServerAdvancementManager: the members the mod calls, in their plainest working form. */
public class ServerAdvancementManager {
}
