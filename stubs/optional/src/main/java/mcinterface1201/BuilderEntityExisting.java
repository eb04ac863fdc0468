package mcinterface1201;

import minecrafttransportsimulator.entities.components.AEntityB_Existing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/* Stand-in for Immersive Vehicles's BuilderEntityExisting: the members the mod calls, in their plainest working form. */
public class BuilderEntityExisting extends Entity {
    public static final EntityType<BuilderEntityExisting> TYPE = new EntityType<>("builder_existing") {
        @Override
        public String toString() {
            return "mts:builder_existing";
        }
    };
    private static final Set<BuilderEntityExisting> LOADED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /** The vehicle or other existing entity this Minecraft entity carries. */
    public AEntityB_Existing entity;

    public BuilderEntityExisting(Level level, AEntityB_Existing entity) {
        super(TYPE, level);
        this.entity = entity;
        LOADED.add(this);
        m_6034_(entity.position.x, entity.position.y, entity.position.z);
    }

    /** The builders that are loaded and not removed. */
    public static List<BuilderEntityExisting> getLoaded() {
        synchronized (LOADED) {
            List<BuilderEntityExisting> list = new ArrayList<>();
            for (BuilderEntityExisting builder : LOADED) if (!builder.m_213877_()) list.add(builder);
            return list;
        }
    }

    /** tick: the carried entity updates and this entity follows it. */
    @Override
    public void m_8119_() {
        entity.update();
        m_7678_(entity.position.x, entity.position.y, entity.position.z, (float) entity.angles.y, (float) entity.angles.x);
    }
}
