package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/* Stand-in for Minecraft's DamageSource: the members the mod calls, in their plainest working form. */
/** What hurt an entity, and who caused it. */
public class DamageSource {
    private final Entity causingEntity;

    public DamageSource(Entity causingEntity) {
        this.causingEntity = causingEntity;
    }

    /** getEntity */
    public Entity m_7639_() {
        return causingEntity;
    }
}
