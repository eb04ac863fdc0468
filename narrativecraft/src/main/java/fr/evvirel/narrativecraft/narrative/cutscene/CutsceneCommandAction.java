/*
 * Holds a command text tied to a fixed tick and id, and turns lists of them to and from a JSON
 * array string. Each action is written as an object with the keys id, tick and command, and
 * listFromJson reads those same keys back.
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
 * A server command run when a cutscene's playhead reaches its tick.
 */
public class CutsceneCommandAction {

    private static final Gson GSON = new Gson();

    private final UUID id;
    private final int tick;
    /**
     * The only field that can change after creation; moving an action to another tick means
     * building a new one.
     */
    private String command;

    public CutsceneCommandAction(UUID id, int tick, String command) {
        this.id = id;
        this.tick = tick;
        this.command = command;
    }

    public UUID getId() {
        return id;
    }

    public int getTick() {
        return tick;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public static String listToJson(List<CutsceneCommandAction> actions) {
        JsonArray array = new JsonArray();
        for (CutsceneCommandAction action : actions) {
            JsonObject json = new JsonObject();
            json.addProperty("id", action.id.toString());
            json.addProperty("tick", action.tick);
            json.addProperty("command", action.command);
            array.add(json);
        }
        return GSON.toJson(array);
    }

    public static List<CutsceneCommandAction> listFromJson(String json) {
        List<CutsceneCommandAction> list = new ArrayList<>();
        // Null or blank text reads as no actions rather than as an error.
        if (json == null || json.isBlank()) return list;
        // One try surrounds the whole loop, so the first bad entry stops the reading and the list
        // keeps only what came before it. For example, [good, bad, good] gives one action.
        try {
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject o = element.getAsJsonObject();
                list.add(new CutsceneCommandAction(UUID.fromString(o.get("id").getAsString()), o.get("tick").getAsInt(),
                        o.get("command").getAsString()));
            }
        } catch (Exception ignored) {}
        return list;
    }
}
