/*
 * Holds one timeline mark (id, tick, name, colour) and converts lists of marks to and from a JSON
 * array of objects keyed "id", "tick", "name" and "color". Only the colour can change after
 * construction; the other three are fixed. listToJson and listFromJson use the same four keys, so
 * a list written by one reads back through the other. Reading never throws: bad input gives an
 * empty or shortened list.
 */
package fr.evvirel.narrativecraft.narrative.cutscene;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A named, coloured mark at a tick of a cutscene's timeline, to jump to while editing.
 */
public class CutsceneTimelineMarker {

    /**
     * One shared Gson instance, used only to turn the built array into a string.
     */
    private static final Gson GSON = new Gson();

    /** The colours a marker takes in turn (RGB). */
    public static final int[] PALETTE = {0xE05050, 0xE0A030, 0xE0E050, 0x50C050, 0x50A0E0, 0xA060E0};

    private final UUID id;
    private final int tick;
    private final String name;
    /**
     * Not final, unlike the other fields, so setColor can recolour a marker in place.
     */
    private int color;

    public CutsceneTimelineMarker(UUID id, int tick, String name, int color) {
        this.id = id;
        this.tick = tick;
        this.name = name;
        this.color = color;
    }

    public UUID getId() {
        return id;
    }

    public int getTick() {
        return tick;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public static String listToJson(List<CutsceneTimelineMarker> markers) {
        JsonArray array = new JsonArray();
        for (CutsceneTimelineMarker marker : markers) {
            JsonObject json = new JsonObject();
            // The UUID is stored as its string form, which UUID.fromString in listFromJson parses
            // back.
            json.addProperty("id", marker.id.toString());
            json.addProperty("tick", marker.tick);
            json.addProperty("name", marker.name);
            json.addProperty("color", marker.color);
            array.add(json);
        }
        return GSON.toJson(array);
    }

    public static List<CutsceneTimelineMarker> listFromJson(String json) {
        List<CutsceneTimelineMarker> list = new ArrayList<>();
        // Null or blank text gives an empty, modifiable list instead of a parse error.
        if (json == null || json.isBlank()) return list;
        // One try surrounds the whole loop, so the first bad element ends reading and the markers
        // parsed before it are kept. A bad element is a missing key, a wrong type or a malformed
        // UUID. For example, in [A, B, C] where B has no "tick", o.get returns null, getAsInt
        // throws, and the result holds only A. Input that is not a JSON array gives an empty list.
        try {
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject o = element.getAsJsonObject();
                list.add(new CutsceneTimelineMarker(UUID.fromString(o.get("id").getAsString()), o.get("tick").getAsInt(),
                        o.get("name").getAsString(), o.get("color").getAsInt()));
            }
        } catch (Exception ignored) {}
        return list;
    }
}
