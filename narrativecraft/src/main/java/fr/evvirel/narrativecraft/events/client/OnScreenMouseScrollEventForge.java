/*
 * Client-only listener that forwards scroll events, fired after a screen has handled the mouse
 * wheel, to the cutscene layer scroll handler. It passes 0 first and the scroll delta second.
 */
package fr.evvirel.narrativecraft.events.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "narrativecraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class OnScreenMouseScrollEventForge {

    @SubscribeEvent
    public static void onMouseScroll(ScreenEvent.MouseScrolled.Post event) {
        OnScreenMouseScrollEvent.onCutsceneLayerMouseScroll(0d,event.getScrollDelta());
    }

}
