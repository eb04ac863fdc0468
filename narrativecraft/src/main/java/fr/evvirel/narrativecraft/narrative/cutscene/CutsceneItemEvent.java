/*
 * Pairs a character id with a cutscene tick and a CharacterEquipment, and converts these records
 * to and from JSON. The equipment is stored as a nested JSON object: toJson parses the string from
 * CharacterEquipment.toJson into an object, and fromJson turns that object back into a string for
 * CharacterEquipment.fromJson. listToJson and listFromJson handle a JSON array of events, and
 * listFromJson drops entries that fail to parse.
 */
package fr.evvirel.narrativecraft.narrative.cutscene;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.narrative.character.CharacterEquipment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CutsceneItemEvent {

    private static final Gson GSON = new Gson();

    private final UUID characterId;
    private final int tick;
    private final CharacterEquipment equipment;

    public CutsceneItemEvent(UUID characterId, int tick, CharacterEquipment equipment) {
        this.characterId = characterId;
        this.tick = tick;
        this.equipment = equipment;
    }

    public UUID getCharacterId() {
        return characterId;
    }

    public int getTick() {
        return tick;
    }

    public CharacterEquipment getEquipment() {
        return equipment;
    }


    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("characterId", characterId.toString());
        json.addProperty("tick", tick);
        // Embedding the parsed object keeps the equipment as nested JSON rather than an escaped
        // string; this throws if equipment.toJson does not return a JSON object.
        json.add("equipment", JsonParser.parseString(equipment.toJson()).getAsJsonObject());
        return json;
    }

    public static CutsceneItemEvent fromJson(JsonObject json) {
        UUID characterId = UUID.fromString(json.get("characterId").getAsString());
        int tick = json.get("tick").getAsInt();
        // A missing equipment key falls back to an empty object, so only characterId and tick are
        // required.
        String eqJson = json.has("equipment") ? json.get("equipment").toString() : "{}";
        CharacterEquipment equipment = CharacterEquipment.fromJson(eqJson);
        return new CutsceneItemEvent(characterId, tick, equipment);
    }

    public static String listToJson(List<CutsceneItemEvent> events) {
        JsonArray array = new JsonArray();
        for (CutsceneItemEvent e : events) {
            array.add(e.toJson());
        }
        return GSON.toJson(array);
    }

    public static List<CutsceneItemEvent> listFromJson(String json) {
        List<CutsceneItemEvent> list = new ArrayList<>();
        // Null or blank input yields an empty list; text that is not a JSON array is caught below
        // and also gives an empty list.
        if (json == null || json.isBlank()) return list;
        try {
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement el : array) {
                // Per-element handling means one bad event is skipped without losing the others.
                try {
                    list.add(fromJson(el.getAsJsonObject()));
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return list;
    }
}
