/*
 * Passes Forge's right-click-on-block events to the shared handler, with the player, the clicked
 * position and the hand used.
 */
package fr.evvirel.narrativecraft.events.server;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "narrativecraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OnRightClickBlockEventForge {

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Client-side players fall through here, so the shared handler only ever receives a
        // ServerPlayer.
        if (event.getEntity() instanceof ServerPlayer player) {
            OnRightClickBlockEvent.onRightClickBlock(player, event.getPos(), event.getHand());
        }
    }

}
