package net.minecraft.core;

/* Stand-in for Minecraft's SectionPos: the members the mod calls, in their plainest working form. */
public class SectionPos {
    /** blockToSectionCoord */
    public static int m_123171_(int blockCoord) {
        return blockCoord >> 4;
    }
}
