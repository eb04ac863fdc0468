/*
 * Tracks which client entities stand for NPC characters. It maps a character UUID to an entity id
 * and keeps, per entity, an animation mode and a render flag. `load` clears and fills all four
 * collections together, so `contains`, `freshAnimMode` and `rendersWithEpicFight` agree for every
 * id it reached. Lookups for unknown ids fall back to -1, `AUTO` or false.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.gizmo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.narrative.cutscene.animation.FreshAnimMode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ClientNpcEntities {

    private static final Map<UUID, Integer> MAP = new HashMap<>();
    private static final Set<Integer> ENTITY_IDS = new HashSet<>();
    private static final Map<Integer, FreshAnimMode> MODES = new HashMap<>();
    private static final Set<Integer> EPIC_FIGHT_RENDER = new HashSet<>();

    private ClientNpcEntities() {
    }

    public static void load(String json) {
        MAP.clear();
        ENTITY_IDS.clear();
        MODES.clear();
        EPIC_FIGHT_RENDER.clear();
        if (json == null || json.isBlank()) return;
        try {
            JsonArray arr = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement e : arr) {
                JsonObject obj = e.getAsJsonObject();
                // Each element needs "e" and a UUID string in "c". A missing field or a bad UUID
                // throws, and the catch ends the loop; elements already read stay loaded.
                int entityId = obj.get("e").getAsInt();
                MAP.put(UUID.fromString(obj.get("c").getAsString()), entityId);
                ENTITY_IDS.add(entityId);
                // With no "f" the entity gets `AUTO`, the same value `freshAnimMode` returns for
                // unknown ids.
                MODES.put(entityId, obj.has("f") ? FreshAnimMode.byId(obj.get("f").getAsInt()) : FreshAnimMode.AUTO);
                // Only a present and true "efr" adds the id; absent or false leaves it out.
                if (obj.has("efr") && obj.get("efr").getAsBoolean()) EPIC_FIGHT_RENDER.add(entityId);
            }
        } catch (Exception ignored) {
        }
    }


    public static void clear() {
        MAP.clear();
        ENTITY_IDS.clear();
        MODES.clear();
        EPIC_FIGHT_RENDER.clear();
    }


    /**
     * Returns -1 when no entity is loaded for the character, including for a null UUID, since the
     * `HashMap` returns null for it.
     */
    public static int entityId(UUID characterId) {
        Integer id = MAP.get(characterId);
        return id == null ? -1 : id;
    }

    public static boolean contains(int entityId) {
        return ENTITY_IDS.contains(entityId);
    }

    public static FreshAnimMode freshAnimMode(int entityId) {
        return MODES.getOrDefault(entityId, FreshAnimMode.AUTO);
    }

    public static boolean rendersWithEpicFight(int entityId) {
        return EPIC_FIGHT_RENDER.contains(entityId);
    }
}
