package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/* Stand-in for Minecraft's Camera: the members the mod calls, in their plainest working form. */
public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float xRot;
    private float yRot;

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    /** getXRot */
    public float m_90589_() {
        return xRot;
    }

    /** getYRot */
    public float m_90590_() {
        return yRot;
    }

    /** setPosition */
    protected void m_90584_(Vec3 position) {
        this.position = position;
    }

    /** setRotation */
    protected void m_90572_(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }
}
