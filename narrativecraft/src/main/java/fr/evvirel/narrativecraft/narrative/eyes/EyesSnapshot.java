/*
 * Collects entity-id and config pairs and converts them to and from a compact JSON array, one
 * object per entry with the id under "e" and the config under "c". Entries are appended with add
 * and kept in insertion order. fromJson rebuilds a snapshot by handing each "c" object to
 * EyesConfig.fromJson.
 */
package fr.evvirel.narrativecraft.narrative.eyes;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON-serialisable list of eye configs keyed by entity id.
 */
public class EyesSnapshot {

    public record Entry(int entityId, EyesConfig config) {}

    private static final Gson GSON = new Gson();

    private final List<Entry> entries = new ArrayList<>();

    public void add(int entityId, EyesConfig config) {
        entries.add(new Entry(entityId, config));
    }

    public List<Entry> getEntries() {
        // Returns the live backing list, so a caller that changes it changes this snapshot.
        return entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public String toJson() {
        JsonArray array = new JsonArray();
        for (Entry entry : entries) {
            JsonObject obj = new JsonObject();
            // For example, entity 12 becomes {"e":12,"c":{...}} inside the array.
            obj.addProperty("e", entry.entityId());
            obj.add("c", entry.config().toJson());
            array.add(obj);
        }
        return GSON.toJson(array);
    }

    public static EyesSnapshot fromJson(String json) {
        EyesSnapshot snapshot = new EyesSnapshot();
        // Null or blank input gives an empty snapshot without attempting a parse.
        if (json == null || json.isBlank()) {
            return snapshot;
        }
        // Any parse failure ends the loop silently: entries read before the bad element are kept
        // and the rest are dropped.
        try {
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement element : array) {
                JsonObject obj = element.getAsJsonObject();
                int entityId = obj.get("e").getAsInt();
                EyesConfig config = EyesConfig.fromJson(obj.getAsJsonObject("c"));
                snapshot.add(entityId, config);
            }
        } catch (Exception ignored) {
        }
        return snapshot;
    }
}
