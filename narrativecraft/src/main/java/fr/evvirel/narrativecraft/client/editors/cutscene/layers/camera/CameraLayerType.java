/*
 * Converts camera keyframes to and from JSON for the cutscene layer type with the id "camera", and
 * creates the CameraLayer that holds them. serializeKeyframe writes the tick, the position, the
 * rotation, the easing name and, when the keyframe follows an entity, a nested "follow" object.
 * deserializeKeyframe reads the same keys back and fills in defaults for any that are absent. Both
 * methods must use the same key names, or saved keyframes will not load back the same.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.layers.camera;

import com.google.gson.JsonObject;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.EasingType;
import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Keyframe;
import fr.evvirel.narrativecraft.api.editors.cutscene.layers.CutsceneLayer;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.CameraFollow;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.CameraKeyframe;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.KeyframePosition;
import fr.evvirel.narrativecraft.editors.cutscene.layers.CutsceneLayerType;

import net.minecraft.world.phys.Vec3;

/** Registration point for camera keyframes. */
public class CameraLayerType extends CutsceneLayerType {

    public static final String ID = "camera";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getName() {
        return "Camera";
    }

    @Override
    public CameraLayer createLayer() {
        return new CameraLayer(this);
    }

    @Override
    public JsonObject serializeKeyframe(Keyframe keyframe) {
        // Any keyframe that is not a CameraKeyframe gives null rather than a partial object.
        if (!(keyframe instanceof CameraKeyframe camera)) return null;
        JsonObject json = new JsonObject();
        json.addProperty("tick", camera.getTick());
        Vec3 pos = camera.getPosition().getPosition();
        // The rotation vector carries pitch, yaw and roll in its three slots, the same order
        // deserializeKeyframe rebuilds it in.
        Vec3 rot = camera.getPosition().getRotation();
        json.addProperty("x", pos.f_82479_);
        json.addProperty("y", pos.f_82480_);
        json.addProperty("z", pos.f_82481_);
        json.addProperty("pitch", rot.f_82479_);
        json.addProperty("yaw", rot.f_82480_);
        json.addProperty("roll", rot.f_82481_);
        // The easing is kept by its enum constant name, so renaming an EasingType constant changes
        // what gets saved and what older saves read back as.
        json.addProperty("easing", camera.getEasing().name());
        CameraFollow follow = camera.getFollow();
        if (follow != null) {
            JsonObject f = new JsonObject();
            f.addProperty("target", follow.getTargetKey());
            f.addProperty("name", follow.getTargetName());
            // The preset is also kept by name; when deserializeKeyframe can't match it, the follow
            // keeps whatever preset fromCustom gave it.
            f.addProperty("preset", follow.getPreset().name());
            f.addProperty("distance", follow.getDistance());
            f.addProperty("right", follow.getOffsetRight());
            f.addProperty("up", follow.getOffsetUp());
            f.addProperty("forward", follow.getOffsetForward());
            f.addProperty("pitch", follow.getPitch());
            f.addProperty("yaw", follow.getYaw());
            f.addProperty("roll", follow.getRoll());
            f.addProperty("baseYaw", follow.getBaseYaw());
            f.addProperty("rotateWithEntity", follow.isRotateWithEntity());
            f.addProperty("useHeadRotation", follow.isUseHeadRotation());
            json.add("follow", f);
        }
        return json;
    }

    /** An entry without a tick is dropped; missing numbers read as 0 and an unknown easing as SMOOTH. */
    @Override
    public Keyframe deserializeKeyframe(CutsceneLayer layer, JsonObject json) {
        if (!json.has("tick")) return null;
        KeyframePosition position = new KeyframePosition(
                new Vec3(num(json, "x"), num(json, "y"), num(json, "z")),
                new Vec3(num(json, "pitch"), num(json, "yaw"), num(json, "roll")));
        // Unlike easing and preset, a tick or number of the wrong JSON type is not caught here, so
        // it stops the read.
        CameraKeyframe keyframe = new CameraKeyframe(layer, json.get("tick").getAsInt(), position);
        try {
            // valueOf throws IllegalArgumentException for a name that no EasingType has; catching
            // it leaves the easing the constructor set.
            if (json.has("easing")) keyframe.setEasing(EasingType.valueOf(json.get("easing").getAsString()));
        } catch (IllegalArgumentException ignored) {
        }
        if (json.has("follow")) {
            JsonObject f = json.getAsJsonObject("follow");
            // fromCustom takes only the target, the name (empty when missing), the three offsets
            // and the three angles; preset, distance and base yaw are set on the result
            // afterwards.
            CameraFollow follow = CameraFollow.fromCustom(
                    f.has("target") ? f.get("target").getAsString() : "",
                    f.has("name") ? f.get("name").getAsString() : "",
                    num(f, "right"), num(f, "up"), num(f, "forward"),
                    num(f, "pitch"), num(f, "yaw"), num(f, "roll"));
            try {
                if (f.has("preset")) follow.setPreset(CameraFollow.Preset.valueOf(f.get("preset").getAsString()));
            } catch (IllegalArgumentException ignored) {
            }
            // Distance changes only when the key is present, so an entry without one keeps
            // fromCustom's distance; baseYaw below is always set, to 0 when missing.
            if (f.has("distance")) follow.setDistance(num(f, "distance"));
            follow.setBaseYaw(num(f, "baseYaw"));
            // Both flags default to true when absent, so an entry saved without them still rotates
            // with the entity and uses its head rotation.
            follow.setRotateWithEntity(!f.has("rotateWithEntity") || f.get("rotateWithEntity").getAsBoolean());
            follow.setUseHeadRotation(!f.has("useHeadRotation") || f.get("useHeadRotation").getAsBoolean());
            keyframe.setFollow(follow);
        }
        return keyframe;
    }

    /**
     * For example, {"tick": 5} gives a keyframe at tick 5 at position 0, 0, 0 with every angle at
     * 0.
     */
    private static double num(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsDouble() : 0;
    }
}
