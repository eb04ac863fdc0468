/*
 * Runs the mod's join handling whenever Forge reports a player logging in, forwarding only
 * ServerPlayer instances; a login event for any other player type does nothing here.
 */
package fr.evvirel.narrativecraft.events.server;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "narrativecraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OnPlayerJoinEventForge {

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            OnPlayerJoinEvent.onPlayerJoin(player);
        }
    }

}
