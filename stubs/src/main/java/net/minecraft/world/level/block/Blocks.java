package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;

/* Stand-in for Minecraft's Blocks: the members the mod calls, in their plainest working form. */
public class Blocks {
    /** AIR */
    public static final Block f_50016_ = BuiltInRegistries.f_256975_.register("minecraft:air", new Block());
    /** STONE */
    public static final Block f_50069_ = BuiltInRegistries.f_256975_.register("minecraft:stone", new Block());
    /** CHEST */
    public static final Block f_50087_ = BuiltInRegistries.f_256975_.register("minecraft:chest", new Block());
}
