package net.minecraft.world.entity;

/* Stand-in for Minecraft's WalkAnimationState: the members the mod calls, in their plainest working form. */
/** How far and how fast a living entity's legs swing. */
public class WalkAnimationState {
    private float speed;
    private float position;

    /** update(targetSpeed, factor): the speed moves toward the target by the factor, the position by the speed. */
    public void m_267566_(float targetSpeed, float factor) {
        speed += (targetSpeed - speed) * factor;
        position += speed;
    }
}
