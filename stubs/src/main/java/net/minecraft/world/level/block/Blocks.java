package net.minecraft.world.level.block;

/* Stand-in for Minecraft's Blocks: the members the mod calls, in their plainest working form. */
public class Blocks {
    /** AIR */
    public static final Block f_50016_ = new Block();
    /** STONE */
    public static final Block f_50069_ = new Block();
    /** CHEST */
    public static final Block f_50087_ = new Block();
}
