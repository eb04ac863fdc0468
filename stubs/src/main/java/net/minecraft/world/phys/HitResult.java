package net.minecraft.world.phys;

/* Stand-in for Minecraft's HitResult: the members the mod calls, in their plainest working form. */
public abstract class HitResult {

    /** getType */
    public abstract Type m_6662_();

    public enum Type {
        MISS,
        BLOCK
    }
}
