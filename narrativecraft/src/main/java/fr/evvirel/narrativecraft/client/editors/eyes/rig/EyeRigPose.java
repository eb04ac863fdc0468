package fr.evvirel.narrativecraft.client.editors.eyes.rig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A pose from the rig's companion preset JSON: per named group, a secondary
 * rotation, rotation, scale and translation.
 */
public final class EyeRigPose {

    /**
     * r2: secondary rotation in radians, composed with the primary rotation as
     * {@code Rz(r2)·Ry(r2)·Rx(r2)·Rz(r)·Ry(r)·Rx(r)}.
     * r: rotation in radians ({@code Rz·Ry·Rx} order).
     * s: per-axis scale about the group origin ({@code 1,1,1} rest).
     * t: raw model-unit translation.
     */
    public static final class Transform {
        public final float[] r2;
        public final float[] r;
        public final float[] s;
        public final float[] t;

        Transform(float[] r2, float[] r, float[] s, float[] t) {
            this.r2 = r2;
            this.r = r;
            this.s = s;
            this.t = t;
        }
    }

    private final Map<String, Transform> groups;

    private EyeRigPose(Map<String, Transform> groups) {
        this.groups = groups;
    }

    /** Returns the group's transform, or null if the pose doesn't touch it. */
    public Transform get(String group) {
        return groups.get(group);
    }

    /**
     * Every member must be an object, otherwise parsing throws. A group with no channels gets the
     * identity: zero rotations and translation, unit scale.
     */
    static EyeRigPose parse(JsonObject json) {
        Map<String, Transform> groups = new LinkedHashMap<>();
        // Groups may be wrapped in a "pose" object or given inline.
        JsonObject pose = json.has("pose") ? json.getAsJsonObject("pose") : json;
        for (Map.Entry<String, JsonElement> entry : pose.entrySet()) {
            JsonObject g = entry.getValue().getAsJsonObject();
            groups.put(
                    entry.getKey(),
                    new Transform(vec3(g, "r2", 0f), vec3(g, "r", 0f), vec3(g, "s", 1f), vec3(g, "t", 0f)));
        }
        return new EyeRigPose(groups);
    }

    /**
     * An absent or non-array key gives the fallback on all axes. A short array keeps it for the
     * rest, so "s": [2] becomes {2, 1, 1}.
     */
    private static float[] vec3(JsonObject obj, String key, float fallback) {
        if (!obj.has(key) || !obj.get(key).isJsonArray()) {
            return new float[]{fallback, fallback, fallback};
        }
        JsonArray a = obj.getAsJsonArray(key);
        float[] out = {fallback, fallback, fallback};
        for (int i = 0; i < 3 && i < a.size(); i++) out[i] = a.get(i).getAsFloat();
        return out;
    }
}
