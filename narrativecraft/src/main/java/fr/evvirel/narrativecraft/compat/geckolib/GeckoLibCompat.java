/*
 * Hooks GeckoLib's entity render layer compilation on the Forge event bus so that each compiled
 * GeckoLib entity renderer gets a NarrativeGeoPoseLayer; register must be called for the hook to
 * exist.
 */
package fr.evvirel.narrativecraft.compat.geckolib;

import net.minecraftforge.common.MinecraftForge;

import software.bernie.geckolib.event.GeoRenderEvent;
import software.bernie.geckolib.renderer.GeoRenderer;

public final class GeckoLibCompat {

    private GeckoLibCompat() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(GeckoLibCompat::onCompileEntityLayers);
    }

    private static void onCompileEntityLayers(GeoRenderEvent.Entity.CompileRenderLayers event) {
        event.addLayer(new NarrativeGeoPoseLayer<>((GeoRenderer) event.getRenderer()));
    }
}
