/*
 * Runs the mod's leave handling when Forge reports a player logging out, forwarding only
 * ServerPlayer instances so their session, party and recording cleanup runs.
 */
package fr.evvirel.narrativecraft.events.server;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "narrativecraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OnPlayerLeaveEventForge {

    @SubscribeEvent
    public static void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            OnPlayerLeaveEvent.onPlayerLeave(player);
        }
    }

}
