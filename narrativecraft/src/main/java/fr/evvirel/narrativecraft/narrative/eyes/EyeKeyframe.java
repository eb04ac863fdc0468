/*
 * One keyframe of an eye track: a tick, pupil, brow, lid and pose values, and the easing used from
 * this keyframe to the next. The compact constructor fills defaults, so JSON with missing fields
 * and direct construction end with the same normalized values.
 */
package fr.evvirel.narrativecraft.narrative.eyes;

import com.google.gson.JsonObject;

public record EyeKeyframe(
        int tick,
        float pupilX,
        float pupilY,
        String pose,
        String easing,

        float browY,
        float lidUpper,
        float lidLower,
        float browRot,

        float pupilW,
        float pupilH) {

    public static final String LINEAR = "linear";
    public static final String SMOOTH = "smooth";
    public static final String HOLD = "hold";

    /**
     * A blank pose becomes "none", a blank easing becomes smooth, and pupil sizes at or below zero
     * become 1, so ease never switches on null.
     */
    public EyeKeyframe {
        if (pose == null || pose.isBlank()) {
            pose = "none";
        }
        if (easing == null || easing.isBlank()) {
            easing = SMOOTH;
        }
        if (pupilW <= 0f) pupilW = 1f;
        if (pupilH <= 0f) pupilH = 1f;
    }

    /**
     * Clamps u to [0,1]. Hold returns 0, so values stay at this keyframe until the next; linear
     * returns u. Any other easing string uses smoothstep, so u = 0.25 gives 0.15625 and u = 0.5
     * gives 0.5.
     */
    public float ease(float u) {
        u = Math.max(0f, Math.min(1f, u));
        return switch (easing) {
            case HOLD -> 0f;
            case LINEAR -> u;
            default -> u * u * (3f - 2f * u);
        };
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        // Keys left out of stored JSON read back as the defaults in fromJson.
        json.addProperty("t", tick);
        json.addProperty("px", pupilX);
        json.addProperty("py", pupilY);
        json.addProperty("po", pose);
        json.addProperty("ea", easing);
        json.addProperty("bY", browY);
        json.addProperty("lU", lidUpper);
        json.addProperty("lL", lidLower);
        json.addProperty("bR", browRot);
        json.addProperty("pw", pupilW);
        json.addProperty("ph", pupilH);
        return json;
    }

    public static EyeKeyframe fromJson(JsonObject json) {
        return new EyeKeyframe(
                json.has("t") ? json.get("t").getAsInt() : 0,
                json.has("px") ? json.get("px").getAsFloat() : 0f,
                json.has("py") ? json.get("py").getAsFloat() : 0f,
                json.has("po") ? json.get("po").getAsString() : "none",
                json.has("ea") ? json.get("ea").getAsString() : SMOOTH,
                json.has("bY") ? json.get("bY").getAsFloat() : 0f,
                json.has("lU") ? json.get("lU").getAsFloat() : 0f,
                json.has("lL") ? json.get("lL").getAsFloat() : 0f,
                json.has("bR") ? json.get("bR").getAsFloat() : 0f,
                json.has("pw") ? json.get("pw").getAsFloat() : 1f,
                json.has("ph") ? json.get("ph").getAsFloat() : 1f);
    }
}
