package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

/* Stand-in for Forge's LivingDeathEvent: the members the mod calls, in their plainest working form. */
/** A living entity dies. */
public class LivingDeathEvent extends LivingEvent {
    public LivingDeathEvent(LivingEntity entity) {
        super(entity);
    }
}
