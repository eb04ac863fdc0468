/*
 * Server-side Forge listener for player attacks that forwards the attacked target, not the
 * attacker, to the recording hook.
 */
package fr.evvirel.narrativecraft.events.server;

import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "narrativecraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OnAttackEventForge {

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // Skips the hook when the attacker's level check returns true.
        if(event.getEntity().m_9236_().m_5776_()) return;
        OnAttackEvent.onAttack(event.getTarget());
    }

}
