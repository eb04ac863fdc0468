/*
 * Server-side Forge listener for container closes; only ServerPlayer entities are forwarded to the
 * close-container recording hook, and any other entity instance is ignored.
 */
package fr.evvirel.narrativecraft.events.server;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "narrativecraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OnPlayerCloseContainerEventForge {

    @SubscribeEvent
    public static void onCloseContainer(PlayerContainerEvent.Close event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            OnPlayerCloseContainerEvent.onCloseContainer(player);
        }
    }

}
