package dev.kosmx.playerAnim.core.util;

/* Stand-in for PlayerAnimator's Vec3f: the members the mod calls, in their plainest working form. */
public class Vec3f {
    private final float x;
    private final float y;
    private final float z;

    public Vec3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
