package net.minecraft.server.packs.resources;

/* Stand-in for Minecraft's ResourceManager: the members the mod calls, in their plainest working form. */
/** Where the game reads its resources from. */
public interface ResourceManager {
}
