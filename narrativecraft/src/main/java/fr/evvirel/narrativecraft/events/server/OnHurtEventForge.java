/*
 * Forwards Forge living-damage events, with the damaged entity and its damage source, to the
 * recording hurt hook unchanged.
 */
package fr.evvirel.narrativecraft.events.server;

import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "narrativecraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OnHurtEventForge {

    @SubscribeEvent
    public static void onHurt(LivingDamageEvent event) {
        OnHurtEvent.onHurt(event.getEntity(), event.getSource());
    }

}
