/*
 * Chooses, on each playback call, the fade keyframe whose start is the latest one not after the
 * current tick, and asks it for its opacity at that tick. It publishes the result to the player's
 * cutscene data session as the single active fade effect, or as null when there is none. Playback
 * learns from the returned flag whether a fade is visible.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.layers.fade;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Keyframe;
import fr.evvirel.narrativecraft.api.editors.cutscene.layers.CutsceneLayer;
import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.FadeKeyframe;
import fr.evvirel.narrativecraft.editors.cutscene.layers.CutsceneLayerType;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraEffect;

/** Playback layer that applies the fade keyframe active at the current cue. */
public class FadeLayer extends CutsceneLayer {

    public FadeLayer(CutsceneLayerType layerType) {
        super(layerType);
    }

    @Override
    public String getTypeId() {
        return FadeLayerType.ID;
    }

    @Override
    public FadeKeyframe createDefaultKeyframe(int tick) {
        return new FadeKeyframe(this, tick);
    }

    @Override
    public boolean execute(float tick) {
        FadeKeyframe active = null;
        // Ties on the same tick keep the first keyframe met, because only a strictly later tick
        // replaces the current pick; for example, with keyframes at 10 and 40, tick 25 selects 10
        // and tick 5 selects none.
        for (Keyframe keyframe : getKeyframes()) {
            if (!(keyframe instanceof FadeKeyframe fade)) continue;
            if (fade.getTick() <= tick && (active == null || fade.getTick() > active.getTick())) {
                active = fade;
            }
        }

        CameraEffect effect = null;
        if (active != null) {
            float alpha = active.alphaAt(tick);
            // An opacity of 0.001 or less counts as invisible, so the effect stays null and the
            // fade is cleared rather than drawn.
            if (alpha > 0.001F) {
                effect = new CameraEffect(active.effectType(), alpha, -1);
            }
        }

        // Runs on every call, even with no active keyframe, so a null here clears any fade left
        // over from an earlier tick.
        ClientNarrativeCraftMod.getInstance()
                .getPlayerSession()
                .getCutsceneDataSession()
                .setActiveFadeEffect(effect);
        return effect != null;
    }
}
