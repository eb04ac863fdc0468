package net.minecraft.world.phys;

/* Stand-in for Minecraft's Vec2: the members the mod calls, in their plainest working form. */
public class Vec2 {
    /** x */
    public final float f_82470_;
    /** y */
    public final float f_82471_;

    public Vec2(float x, float y) {
        this.f_82470_ = x;
        this.f_82471_ = y;
    }
}
