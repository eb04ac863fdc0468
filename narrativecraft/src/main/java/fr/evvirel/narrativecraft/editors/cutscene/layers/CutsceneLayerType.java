package fr.evvirel.narrativecraft.editors.cutscene.layers;

import com.google.gson.JsonObject;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Keyframe;
import fr.evvirel.narrativecraft.api.editors.cutscene.layers.CutsceneLayer;
import fr.evvirel.narrativecraft.api.editors.cutscene.layers.ICutsceneLayerType;

/**
 * A kind of cutscene layer: builds its layers and turns its keyframes into JSON and back, so that
 * a saved cutscene keeps them.
 */
public abstract class CutsceneLayerType implements ICutsceneLayerType {

    @Override
    public abstract CutsceneLayer createLayer();

    /** The keyframe as JSON, or null when it is not of this type. */
    public abstract JsonObject serializeKeyframe(Keyframe keyframe);

    /** The keyframe read from JSON for {@code layer}, or null when the entry is unusable. */
    public abstract Keyframe deserializeKeyframe(CutsceneLayer layer, JsonObject json);
}
