package mcinterface1201;

import minecrafttransportsimulator.entities.components.AEntityB_Existing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/* Stand-in for Immersive Vehicles's BuilderEntityLinkedSeat: the members the mod calls, in their plainest working form. */
public class BuilderEntityLinkedSeat extends Entity {
    public static final EntityType<BuilderEntityLinkedSeat> TYPE = new EntityType<>("builder_seat") {
        @Override
        public String toString() {
            return "mts:builder_seat";
        }
    };
    /** The seat a rider of this entity sits in. */
    public AEntityB_Existing entity;

    public BuilderEntityLinkedSeat(Level level, AEntityB_Existing entity) {
        super(TYPE, level);
        this.entity = entity;
    }
}
