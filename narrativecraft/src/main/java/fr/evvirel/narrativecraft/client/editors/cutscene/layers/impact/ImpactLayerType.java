/*
 * Registers the impact layer under the id "impact", builds its layers and converts impact
 * keyframes to and from JSON. The preset is saved by its enum constant name next to tick,
 * intensity, colour and duration. Loading requires both tick and preset, reads the preset without
 * regard to case, and supplies defaults for the three numeric fields that are missing.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.layers.impact;

import com.google.gson.JsonObject;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Keyframe;
import fr.evvirel.narrativecraft.api.editors.cutscene.layers.CutsceneLayer;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.ImpactKeyframe;
import fr.evvirel.narrativecraft.editors.cutscene.layers.CutsceneLayerType;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraEffectType;

/** Registration point for camera impact keyframes. */
public class ImpactLayerType extends CutsceneLayerType {

    public static final String ID = "impact";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getName() {
        return "Impact";
    }

    @Override
    public ImpactLayer createLayer() {
        return new ImpactLayer(this);
    }

    @Override
    public JsonObject serializeKeyframe(Keyframe keyframe) {
        if (keyframe instanceof ImpactKeyframe impact) {
            JsonObject json = new JsonObject();
            json.addProperty("tick", impact.getTick());
            // Stores the constant name, which the loader looks up again with valueOf.
            json.addProperty("preset", impact.getPreset().name());
            json.addProperty("intensity", impact.getIntensity());
            json.addProperty("color", impact.getColor());
            json.addProperty("duration", impact.getDurationTicks());
            return json;
        }
        return null;
    }

    @Override
    public Keyframe deserializeKeyframe(CutsceneLayer layer, JsonObject json) {
        // Both keys are needed; a record lacking either one yields null.
        if (!json.has("tick") || !json.has("preset")) return null;
        int tick = json.get("tick").getAsInt();
        CameraEffectType preset;
        try {
            // Upper-casing lets a lowercase name such as "fade_white" still resolve to its
            // constant.
            preset = CameraEffectType.valueOf(json.get("preset").getAsString().toUpperCase());
        } catch (IllegalArgumentException e) {
            // An unrecognised preset name does not fail the load; the keyframe takes the
            // FADE_WHITE preset and keeps its other fields.
            preset = CameraEffectType.FADE_WHITE;
        }
        // Defaults for absent keys: intensity 1.0, colour -1 and a duration of 5 ticks.
        float intensity = json.has("intensity") ? json.get("intensity").getAsFloat() : 1.0F;
        int color = json.has("color") ? json.get("color").getAsInt() : -1;
        int duration =
                json.has("duration") ? json.get("duration").getAsInt() : 5;
        return new ImpactKeyframe(layer, tick, preset, intensity, color, duration);
    }
}
