/*
 * Converts field-of-view keyframes to and from JSON objects holding just "tick" and "fov", and
 * creates the FovLayer for the layer id "fov". Both methods must use these same two keys.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.layers.fov;

import com.google.gson.JsonObject;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Keyframe;
import fr.evvirel.narrativecraft.api.editors.cutscene.layers.CutsceneLayer;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.FovKeyframe;
import fr.evvirel.narrativecraft.editors.cutscene.layers.CutsceneLayerType;

/** Registration point for field-of-view keyframes. */
public class FovLayerType extends CutsceneLayerType {

    public static final String ID = "fov";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getName() {
        return "FOV";
    }

    @Override
    public FovLayer createLayer() {
        return new FovLayer(this);
    }

    @Override
    public JsonObject serializeKeyframe(Keyframe keyframe) {
        // Any keyframe of another type serializes to null.
        if (!(keyframe instanceof FovKeyframe fov)) return null;
        JsonObject json = new JsonObject();
        json.addProperty("tick", fov.getTick());
        json.addProperty("fov", fov.getFov());
        return json;
    }

    /** An entry without a tick is dropped; a missing fov reads as the default 70. */
    @Override
    public Keyframe deserializeKeyframe(CutsceneLayer layer, JsonObject json) {
        if (!json.has("tick")) return null;
        // Reading the values with getAsInt means a tick or fov of the wrong JSON type is not
        // caught here.
        int fov = json.has("fov") ? json.get("fov").getAsInt() : FovKeyframe.DEFAULT_FOV;
        return new FovKeyframe(layer, json.get("tick").getAsInt(), fov);
    }
}
