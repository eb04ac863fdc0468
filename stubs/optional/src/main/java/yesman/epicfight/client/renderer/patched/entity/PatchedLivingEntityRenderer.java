package yesman.epicfight.client.renderer.patched.entity;

import yesman.epicfight.client.renderer.patched.layer.PatchedLayer;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for Epic Fight's PatchedLivingEntityRenderer: the members the mod calls, in their plainest working form. */
public class PatchedLivingEntityRenderer extends PatchedEntityRenderer {
    public final List<PatchedLayer<?, ?, ?, ?>> customLayers = new ArrayList<>();

    public void addCustomLayer(PatchedLayer<?, ?, ?, ?> layer) {
        customLayers.add(layer);
    }
}
