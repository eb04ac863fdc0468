/*
 * Holds the client's table of cutscene targets. `load` rebuilds it from a JSON array, and `byKey`,
 * `primary` and `secondary` read from it. Entries keep insertion order, so both filtered lists
 * follow the order of the JSON. A repeated key replaces the earlier value but keeps that entry's
 * original position. All state is static, so `load` or `clear` affects every caller at once.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.gizmo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ClientCutsceneTargets {

    public static final int CATEGORY_PLAYER = 0;
    public static final int CATEGORY_VEHICLE = 1;
    public static final int CATEGORY_OTHER = 2;

    public record Target(String key, String name, int category, int entityId) {}

    /**
     * Insertion-ordered map from target key to target; the filtered lists walk it in that order.
     */
    private static final Map<String, Target> BY_KEY = new LinkedHashMap<>();

    private ClientCutsceneTargets() {
    }

    public static void load(String json) {
        BY_KEY.clear();
        // The map was cleared first, so null or blank input leaves no targets at all.
        if (json == null || json.isBlank()) return;
        try {
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement el : array) {
                JsonObject obj = el.getAsJsonObject();
                // Elements without "k" are skipped. A missing "e" or a malformed value throws, and
                // the catch ends the loop, so entries added before it stay and later ones are
                // lost.
                if (!obj.has("k")) {
                    continue;
                }
                String key = obj.get("k").getAsString();
                // The name falls back to the key, and the category falls back to `CATEGORY_OTHER`,
                // which puts the target in `secondary`.
                String name = obj.has("n") ? obj.get("n").getAsString() : key;
                int category = obj.has("t") ? obj.get("t").getAsInt() : CATEGORY_OTHER;
                int entityId = obj.get("e").getAsInt();
                BY_KEY.put(key, new Target(key, name, category, entityId));
            }
        } catch (Exception ignored) {
        }
    }


    public static void clear() {
        BY_KEY.clear();
    }

    public static Target byKey(String key) {
        return key == null ? null : BY_KEY.get(key);
    }

    /**
     * Builds a new list on each call. Any category other than `CATEGORY_OTHER` lands here,
     * including numbers beyond the three constants, such as 5.
     */
    public static List<Target> primary() {
        List<Target> list = new ArrayList<>();
        for (Target t : BY_KEY.values()) {
            if (t.category() != CATEGORY_OTHER) {
                list.add(t);
            }
        }
        return list;
    }

    public static List<Target> secondary() {
        List<Target> list = new ArrayList<>();
        for (Target t : BY_KEY.values()) {
            if (t.category() == CATEGORY_OTHER) {
                list.add(t);
            }
        }
        return list;
    }
}
