/*
 * Holds one keyframe of a bone track: the tick, the transform at that tick and the easing toward
 * it, and converts it to and from JSON. Easing is never null, because both the constructor and
 * setEasing replace null with LINEAR.
 */
package fr.evvirel.narrativecraft.narrative.cutscene.animation;

import com.google.gson.JsonObject;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.EasingType;

public final class BoneKeyframe {

    private int tick;
    private BoneTransform transform;
    private EasingType easing;

    public BoneKeyframe(int tick, BoneTransform transform, EasingType easing) {
        this.tick = tick;
        this.transform = transform;
        this.easing = easing == null ? EasingType.LINEAR : easing;
    }

    public int getTick() {
        return tick;
    }

    public void setTick(int tick) {
        this.tick = tick;
    }

    public BoneTransform getTransform() {
        return transform;
    }

    public void setTransform(BoneTransform transform) {
        this.transform = transform;
    }

    public EasingType getEasing() {
        return easing;
    }

    public void setEasing(EasingType easing) {
        this.easing = easing == null ? EasingType.LINEAR : easing;
    }

    /**
     * The transform must be non-null here, because its toJson is called directly and easing.name()
     * relies on easing never being null.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("tick", tick);
        json.addProperty("easing", easing.name());
        json.add("transform", transform.toJson());
        return json;
    }

    /**
     * The tick is required, and a missing tick throws. An unknown easing name falls back to LINEAR
     * without an error, and a missing transform becomes IDENTITY.
     */
    public static BoneKeyframe fromJson(JsonObject json) {
        int tick = json.get("tick").getAsInt();
        EasingType easing = EasingType.LINEAR;
        if (json.has("easing")) {
            try {
                easing = EasingType.valueOf(json.get("easing").getAsString());
            } catch (IllegalArgumentException ignored) {
            }
        }
        BoneTransform transform = json.has("transform") ? BoneTransform.fromJson(json.getAsJsonObject("transform"))
                : BoneTransform.IDENTITY;
        return new BoneKeyframe(tick, transform, easing);
    }
}
