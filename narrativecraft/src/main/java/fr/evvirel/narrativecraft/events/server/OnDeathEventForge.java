/*
 * Forwards every living-entity death event from Forge to the recording death hook, with no side
 * check or filtering here.
 */
package fr.evvirel.narrativecraft.events.server;

import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "narrativecraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OnDeathEventForge {

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        OnDeathEvent.onDeath(event.getEntity());
    }

}
