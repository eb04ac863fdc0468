package fr.evvirel.narrativecraft.events.server;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "narrativecraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OnItemPickupEventForge {

    @SubscribeEvent
    public static void itemPickup(EntityItemPickupEvent event) {
        // Only ServerPlayer pickups are handled.
        if(!(event.getEntity() instanceof ServerPlayer player)) return;
        // The pickup is recorded only after the cancel check, so a cancelled pickup adds no
        // action.
        if(!OnItemPickupEvent.canPickup(event.getItem())) {
            event.setCanceled(true);
            return;
        }
        OnItemPickupEvent.onPickup(player, event.getItem());
    }

}
