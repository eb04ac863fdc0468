/*
 * Client-only hook that runs before each GUI render. While a video export is active it draws the
 * cutscene overlays, using a tracker built from this event's partial tick, and then asks the
 * export to capture a frame.
 */
package fr.evvirel.narrativecraft.events.client;

import fr.evvirel.narrativecraft.client.editors.cutscene.CutsceneVideoExport;
import fr.evvirel.narrativecraft.compat.DeltaTracker;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "narrativecraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class OnVideoExportCaptureForge {

    /**
     * HIGHEST priority places this ahead of other listeners of the same pre-GUI event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBeforeGui(RenderGuiEvent.Pre event) {
        if (CutsceneVideoExport.isActive()) {
            DeltaTracker deltaTracker = new fr.evvirel.narrativecraft.compat.DeltaTracker(
                event.getPartialTick(), Minecraft.m_91087_().m_91297_()
            );
            OnHudRender.renderCutsceneOverlays(event.getGuiGraphics(), deltaTracker);
        }
        // captureFrame is called on every pre-GUI render, not only when isActive is true; only the
        // overlay drawing depends on it.
        CutsceneVideoExport.captureFrame();
    }

}
