/*
 * Registers the fade layer under the id "fade", builds its layers and converts fade keyframes to
 * and from JSON. Each saved keyframe holds its tick, direction, colour and duration, and loading
 * reads the same four keys back. Only the tick is required; the other fields fall back to defaults
 * when absent.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.layers.fade;

import com.google.gson.JsonObject;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Keyframe;
import fr.evvirel.narrativecraft.api.editors.cutscene.layers.CutsceneLayer;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.FadeKeyframe;
import fr.evvirel.narrativecraft.editors.cutscene.layers.CutsceneLayerType;

/** Registration point for fade-in/out keyframe effects. */
public class FadeLayerType extends CutsceneLayerType {

    public static final String ID = "fade";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getName() {
        return "Fade";
    }

    @Override
    public FadeLayer createLayer() {
        return new FadeLayer(this);
    }

    @Override
    public JsonObject serializeKeyframe(Keyframe keyframe) {
        // Any other keyframe kind gets null instead of a JSON object.
        if (keyframe instanceof FadeKeyframe fade) {
            JsonObject json = new JsonObject();
            json.addProperty("tick", fade.getTick());
            json.addProperty("out", fade.isFadeOut());
            json.addProperty("white", fade.isWhite());
            json.addProperty("duration", fade.getDurationTicks());
            return json;
        }
        return null;
    }

    @Override
    public Keyframe deserializeKeyframe(CutsceneLayer layer, JsonObject json) {
        // A record without a tick cannot be placed on the timeline, so it yields null instead of a
        // keyframe.
        if (!json.has("tick")) return null;
        int tick = json.get("tick").getAsInt();
        // A missing "out" or "white" key reads as false, so such a keyframe loads as a black
        // fade-in.
        boolean out = json.has("out") && json.get("out").getAsBoolean();
        boolean white = json.has("white") && json.get("white").getAsBoolean();
        // When no duration is stored the fade lasts 20 ticks.
        int duration = json.has("duration") ? json.get("duration").getAsInt() : 20;
        return new FadeKeyframe(layer, tick, out, white, duration);
    }
}
