/*
 * Collects bone transforms tagged with entity ids, along with one optional scale per entity, and
 * converts them to and from a JSON string. toJson writes a bare array of bone entries when there
 * are no scales, and otherwise an object with "b" (bones) and "s" (scales) arrays; fromJson
 * accepts either shape. Parsing stops at the first malformed element and keeps everything read
 * before it, so bad input gives a partial or empty snapshot, never an exception.
 */
package fr.evvirel.narrativecraft.narrative.cutscene.animation;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A pose snapshot: per-entity bone transforms plus optional per-entity scales. Serialized as a JSON array of bone
 * entries, or as an object holding bones and scales when scales are present.
 */
public class LimbPoseSnapshot {

    public record Entry(int entityId, BoneType bone, BoneTransform transform) {
    }

    private static final Gson GSON = new Gson();

    /**
     * Duplicates are kept: adding the same entity and bone twice stores two entries, in insertion
     * order.
     */
    private final List<Entry> entries = new ArrayList<>();
    /**
     * One scale per entity id; putScale with an existing id replaces its value.
     */
    private final Map<Integer, Float> scales = new LinkedHashMap<>();

    public void add(int entityId, BoneType bone, BoneTransform transform) {
        entries.add(new Entry(entityId, bone, transform));
    }

    public void putScale(int entityId, float scale) {
        scales.put(entityId, scale);
    }

    /**
     * Returns the live list, so a caller's changes alter this snapshot.
     */
    public List<Entry> getEntries() {
        return entries;
    }

    public Map<Integer, Float> getScales() {
        return scales;
    }

    public boolean isEmpty() {
        return entries.isEmpty() && scales.isEmpty();
    }

    /** A plain array of bone entries, or {@code {"b": [boneEntries], "s": [scaleEntries]}} when scales are present. */
    public String toJson() {
        JsonArray array = new JsonArray();
        for (Entry entry : entries) {
            JsonObject obj = new JsonObject();
            obj.addProperty("e", entry.entityId());
            obj.addProperty("b", entry.bone().getKey());
            obj.add("t", entry.transform().toJson());
            array.add(obj);
        }

        // Without scales the output is a bare array, e.g. [{"e":3,"b":<bone key>,"t":{...}}],
        // which keeps the format fromJson reads in its array branch.
        if (scales.isEmpty()) {
            return GSON.toJson(array);
        }

        JsonObject root = new JsonObject();
        root.add("b", array);
        JsonArray scaleArray = new JsonArray();
        for (Map.Entry<Integer, Float> e : scales.entrySet()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("e", e.getKey());
            obj.addProperty("s", e.getValue());
            scaleArray.add(obj);
        }
        root.add("s", scaleArray);
        return GSON.toJson(root);
    }

    public static LimbPoseSnapshot fromJson(String json) {
        LimbPoseSnapshot snapshot = new LimbPoseSnapshot();
        if (json == null || json.isBlank()) return snapshot;
        try {
            JsonElement parsed = JsonParser.parseString(json);
            JsonArray array;
            if (parsed.isJsonObject()) {
                JsonObject root = parsed.getAsJsonObject();
                // An object without "b" yields no bone entries, but its scales are still read.
                array = root.has("b") ? root.getAsJsonArray("b") : new JsonArray();
                if (root.has("s")) {
                    // Scales are read before bones, so a bad scale element aborts parsing before
                    // any bone entry is added.
                    for (JsonElement element : root.getAsJsonArray("s")) {
                        JsonObject obj = element.getAsJsonObject();
                        snapshot.putScale(obj.get("e").getAsInt(), obj.get("s").getAsFloat());
                    }
                }
            } else {
                // Any top-level value that is neither object nor array throws here, and the catch
                // returns the empty snapshot.
                array = parsed.getAsJsonArray();
            }
            for (JsonElement element : array) {
                JsonObject obj = element.getAsJsonObject();
                int entityId = obj.get("e").getAsInt();
                BoneType bone = BoneType.fromKey(obj.get("b").getAsString());
                BoneTransform transform = BoneTransform.fromJson(obj.getAsJsonObject("t"));
                snapshot.add(entityId, bone, transform);
            }
        } catch (Exception ignored) {
        }
        return snapshot;
    }
}
