package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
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

    /** setup: the camera stands at the eyes of the entity it follows and looks where the entity looks. */
    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        m_90572_(entity.m_146908_(), entity.m_146909_());
        m_90584_(entity.m_20299_(partialTick));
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
