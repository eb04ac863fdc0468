/*
 * Turns a camera angle's camera views, character placements and template references into one JSON
 * object with the arrays cameras, placements and templates, and back again. serializeData writes
 * every field. deserializeData clears each of the angle's three lists and refills it from the
 * matching array, resolving character ids through the mod's character manager. The two vec helpers
 * keep positions and rotations as three-number arrays. Both directions use the same keys, so a
 * change to one side needs the same change on the other.
 */
package fr.evvirel.narrativecraft.narrative.cameraangle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.narrative.character.CharacterStory;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneType;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;

import java.util.Map;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/**
 * A camera angle's views, placed characters and template references as the JSON that the editors send and its
 * file keeps.
 */
public class CameraAngleSerializer {

    /**
     * Returns compact JSON text; init embeds it as a nested object in a camera angle file, and
     * saveMainScreen writes it as a file of its own.
     */
    public static String serializeData(CameraAngle angle) {
        JsonObject data = new JsonObject();
        JsonArray cameras = new JsonArray();
        for (CameraView view : angle.getCameras()) {
            JsonObject json = new JsonObject();
            json.addProperty("id", view.getId().toString());
            json.addProperty("name", view.getName());
            json.add("position", vec(view.getPosition()));
            json.add("rotation", vec(view.getRotation()));
            // The animation key is written only when the view has one, and the reader sets an
            // animation only when the key is there.
            if (view.hasAnimation()) json.add("animation", view.getAnimation().toJson());
            // Effects are always written, as an empty array when a view has none, because the
            // reader iterates this array without checking that it exists.
            JsonArray effects = new JsonArray();
            view.getEffects().forEach(effect -> effects.add(effect.toJson()));
            json.add("effects", effects);
            cameras.add(json);
        }
        data.add("cameras", cameras);
        JsonArray placements = new JsonArray();
        for (CharacterPlacement placement : angle.getCharacterPlacements()) {
            JsonObject json = new JsonObject();
            json.addProperty("id", placement.getId().toString());
            // A placement stores its character's id, not the character, so the reader can tie it
            // to the loaded character or drop it.
            json.addProperty("character", placement.getCharacterStory().getId().toString());
            json.add("position", vec(placement.getPosition()));
            json.addProperty("yaw", placement.getYaw());
            json.addProperty("pitch", placement.getPitch());
            JsonObject poses = new JsonObject();
            // Poses are an object keyed by each bone's key; the reader maps the keys back with
            // BoneType.fromKey.
            placement.getBonePoses().forEach((bone, transform) -> poses.add(bone.getKey(), transform.toJson()));
            json.add("poses", poses);
            json.addProperty("age", placement.getAge());
            json.add("eyes", placement.getEyes().toJson());
            // look is optional: it is left out when the placement has no camera id to look at.
            if (placement.getLookCameraId() != null) json.addProperty("look", placement.getLookCameraId().toString());
            json.addProperty("follow", placement.isLookFollowActive());
            placements.add(json);
        }
        data.add("placements", placements);
        JsonArray references = new JsonArray();
        for (TemplateReference reference : angle.getTemplateReferences()) {
            JsonObject json = new JsonObject();
            json.addProperty("id", reference.id().toString());
            // The source type is kept by enum name, so renaming a constant stops valueOf from
            // reading files written before the rename.
            json.addProperty("source", reference.sourceType().name());
            json.addProperty("ref", reference.refId().toString());
            references.add(json);
        }
        data.add("templates", references);
        return data.toString();
    }

    /** Replaces the angle's views, placements and references with the ones in {@code dataJson}. */
    public static void deserializeData(String dataJson, CameraAngle angle) {
        JsonObject data = JsonParser.parseString(dataJson).getAsJsonObject();
        // Each section is cleared just before its array is read, so a parse error partway leaves
        // earlier sections replaced and later ones as they were.
        angle.getCameras().clear();
        for (JsonElement element : data.getAsJsonArray("cameras")) {
            JsonObject json = element.getAsJsonObject();
            // Views keep their saved ids, so a placement's look target, stored as a view id, still
            // matches after loading.
            CameraView view = new CameraView(UUID.fromString(json.get("id").getAsString()), json.get("name").getAsString(),
                    vec(json.getAsJsonArray("position")), vec(json.getAsJsonArray("rotation")));
            if (json.has("animation")) view.setAnimation(CameraAnimation.fromJson(json.getAsJsonObject("animation")));
            json.getAsJsonArray("effects").forEach(effect -> view.getEffects().add(CameraEffect.fromJson(effect.getAsJsonObject())));
            angle.getCameras().add(view);
        }
        angle.getCharacterPlacements().clear();
        for (JsonElement element : data.getAsJsonArray("placements")) {
            JsonObject json = element.getAsJsonObject();
            CharacterStory character = NarrativeCraftMod.getInstance().getCharacterManager()
                    .getById(UUID.fromString(json.get("character").getAsString()));
            // A placement of a deleted character is dropped.
            if (character == null) continue;
            CharacterPlacement placement = new CharacterPlacement(UUID.fromString(json.get("id").getAsString()), character,
                    vec(json.getAsJsonArray("position")), json.get("yaw").getAsFloat(), json.get("pitch").getAsFloat());
            for (Map.Entry<String, JsonElement> pose : json.getAsJsonObject("poses").entrySet()) {
                // Each pose key must be one that BoneType.fromKey knows.
                placement.setBonePose(BoneType.fromKey(pose.getKey()), BoneTransform.fromJson(pose.getValue().getAsJsonObject()));
            }
            placement.setAge(json.get("age").getAsInt());
            placement.setEyes(EyesConfig.fromJson(json.getAsJsonObject("eyes")));
            if (json.has("look")) placement.setLookCameraId(UUID.fromString(json.get("look").getAsString()));
            // Following is only ever switched on here; a false value leaves the new placement's
            // own default.
            if (json.get("follow").getAsBoolean()) placement.setLookFollowActive(true);
            angle.getCharacterPlacements().add(placement);
        }
        angle.getTemplateReferences().clear();
        for (JsonElement element : data.getAsJsonArray("templates")) {
            JsonObject json = element.getAsJsonObject();
            // An unknown source name makes valueOf throw IllegalArgumentException.
            angle.getTemplateReferences().add(new TemplateReference(UUID.fromString(json.get("id").getAsString()),
                    TemplateReference.SourceType.valueOf(json.get("source").getAsString()), UUID.fromString(json.get("ref").getAsString())));
        }
    }

    /**
     * Writes the vector's three fields in a fixed order; the reader below must take them back in
     * that same order.
     */
    private static JsonArray vec(Vec3 v) {
        JsonArray array = new JsonArray();
        array.add(v.f_82479_);
        array.add(v.f_82480_);
        array.add(v.f_82481_);
        return array;
    }

    /**
     * Reads elements 0, 1 and 2 into the Vec3 constructor; an array with fewer than three elements
     * throws.
     */
    private static Vec3 vec(JsonArray array) {
        return new Vec3(array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble());
    }
}
