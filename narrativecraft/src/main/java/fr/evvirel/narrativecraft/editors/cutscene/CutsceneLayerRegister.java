/*
 * Fills a caller-supplied cutscene layer registry with the four built-in layer types: camera,
 * field of view, impact and fade.
 */
package fr.evvirel.narrativecraft.editors.cutscene;

import fr.evvirel.narrativecraft.client.editors.cutscene.layers.camera.CameraLayerType;
import fr.evvirel.narrativecraft.client.editors.cutscene.layers.fade.FadeLayerType;
import fr.evvirel.narrativecraft.client.editors.cutscene.layers.fov.FovLayerType;
import fr.evvirel.narrativecraft.client.editors.cutscene.layers.impact.ImpactLayerType;

public class CutsceneLayerRegister {

    /**
     * Each call builds new layer type instances, so the registry receives fresh objects every time
     * this runs.
     */
    public static void register(CutsceneLayerRegistry registry) {
        registry.register(new CameraLayerType());
        registry.register(new FovLayerType());
        registry.register(new ImpactLayerType());
        registry.register(new FadeLayerType());
    }
}
