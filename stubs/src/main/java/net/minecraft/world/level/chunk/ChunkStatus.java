package net.minecraft.world.level.chunk;

/* Stand-in for Minecraft's ChunkStatus: the members the mod calls, in their plainest working form. */
public class ChunkStatus {
    /** FULL */
    public static final ChunkStatus f_62326_ = new ChunkStatus();
}
