/*
 * Samples every impact keyframe on the layer at the current tick and collects each effect that is
 * returned. The whole list is handed to the player's cutscene data session, replacing the previous
 * one, so impacts that overlap in time all apply together. The returned flag tells playback
 * whether any impact is showing.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.layers.impact;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Keyframe;
import fr.evvirel.narrativecraft.api.editors.cutscene.layers.CutsceneLayer;
import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.ImpactKeyframe;
import fr.evvirel.narrativecraft.editors.cutscene.layers.CutsceneLayerType;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraEffect;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraEffectType;

import java.util.ArrayList;
import java.util.List;

/** Playback layer that applies every camera impact active at the current cue. */
public class ImpactLayer extends CutsceneLayer {

    public ImpactLayer(CutsceneLayerType layerType) {
        super(layerType);
    }

    @Override
    public String getTypeId() {
        return ImpactLayerType.ID;
    }

    @Override
    public ImpactKeyframe createDefaultKeyframe(int tick) {
        // New impact keyframes start with the FADE_WHITE preset, the same value the loader falls
        // back to for an unknown preset.
        return new ImpactKeyframe(this, tick, CameraEffectType.FADE_WHITE);
    }

    @Override
    public boolean execute(float tick) {
        List<CameraEffect> active = new ArrayList<>();
        for (Keyframe keyframe : getKeyframes()) {
            if (!(keyframe instanceof ImpactKeyframe impact)) continue;
            // The keyframe decides whether it is active at this tick; a null result means it adds
            // nothing.
            CameraEffect effect = impact.sample(tick);
            if (effect != null) active.add(effect);
        }

        // Sent on every call, so when nothing is active an empty list clears the impacts of the
        // previous tick.
        ClientNarrativeCraftMod.getInstance()
                .getPlayerSession()
                .getCutsceneDataSession()
                .setActiveImpactEffects(active);
        return !active.isEmpty();
    }
}
