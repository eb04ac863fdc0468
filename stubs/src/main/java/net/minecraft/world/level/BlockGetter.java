package net.minecraft.world.level;

/* Stand-in for Minecraft's BlockGetter: the members the mod calls, in their plainest working form. */
public interface BlockGetter {
}
