package mcinterface1201;

import minecrafttransportsimulator.entities.components.AEntityB_Existing;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/* Stand-in for Immersive Vehicles's BuilderEntityExisting: the members the mod calls, in their plainest working form.
   Its type is registered under its id when the class loads, as the mod's start registers it. */
public class BuilderEntityExisting extends Entity {
    public static final EntityType<BuilderEntityExisting> TYPE = new EntityType<>("builder_existing", BuilderEntityExisting::new) {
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

    /** As the game builds it from its type: {@link #m_7378_} then gives it its vehicle. */
    public BuilderEntityExisting(EntityType<BuilderEntityExisting> type, Level level) {
        super(type, level);
    }

    /** addAdditionalSaveData: what the carried vehicle is built again from. */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128359_("itemName", String.valueOf(entity.itemName));
        tag.m_128359_("uniqueUUID", entity.uniqueUUID.toString());
    }

    /** readAdditionalSaveData: the vehicle of that item, under its UUID. */
    @Override
    protected void m_7378_(CompoundTag tag) {
        EntityVehicleF_Physics vehicle = new EntityVehicleF_Physics();
        vehicle.itemName = tag.m_128461_("itemName");
        vehicle.uniqueUUID = UUID.fromString(tag.m_128461_("uniqueUUID"));
        entity = vehicle;
        LOADED.add(this);
    }
}
