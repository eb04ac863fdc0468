package mcinterface1201;

import minecrafttransportsimulator.entities.components.AEntityB_Existing;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

/* Stand-in for Immersive Vehicles's WrapperEntity: the members the mod calls, in their plainest working form. */
public class WrapperEntity {
    private static final Map<Entity, WrapperEntity> WRAPPERS = new WeakHashMap<>();
    public final Entity entity;
    /** The seat or vehicle this entity rides, null when none. */
    public AEntityB_Existing riding;

    private WrapperEntity(Entity entity) {
        this.entity = entity;
    }

    public static synchronized WrapperEntity getWrapperFor(Entity entity) {
        return entity == null ? null : WRAPPERS.computeIfAbsent(entity, WrapperEntity::new);
    }

    public AEntityB_Existing getEntityRiding() {
        return riding;
    }

    /** A seated entity sits half a block lower. */
    public double getSeatOffset() {
        return riding == null ? 0.0 : -0.5;
    }

    /** The turn of the ridden entity during the last tick, which the rider follows. */
    public float getYawDelta() {
        return riding == null ? 0f : (float) (riding.angles.y - riding.prevAngles.y);
    }

    public float getPitchDelta() {
        return riding == null ? 0f : (float) (riding.angles.x - riding.prevAngles.x);
    }
}
