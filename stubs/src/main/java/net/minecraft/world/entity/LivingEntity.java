package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/* Stand-in for Minecraft's LivingEntity: the members the mod calls, in their plainest working form. */
public abstract class LivingEntity extends Entity {
    private float health = 20;
    public float f_20885_;
    public float f_20883_;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** setHealth */
    public void m_21153_(float health) {
        this.health = health;
    }

    /** lerpTo: client movement toward a position the server sent. */
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_7678_(x, y, z, yRot, xRot);
    }

    /** yHeadRotO */
    public float f_20886_;
    /** yBodyRotO */
    public float f_20884_;
}
