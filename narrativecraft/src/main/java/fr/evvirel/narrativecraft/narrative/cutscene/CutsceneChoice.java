/*
 * Holds one option of a cutscene choice and maps it to and from a JSON object. Its list helpers
 * produce and read a JsonArray, so the choices can be nested inside a dialog's JSON. The
 * constructors and setters never leave text or command null. Writing and reading both pass through
 * normalized, so a gameplay choice never keeps a jump target.
 */
package fr.evvirel.narrativecraft.narrative.cutscene;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One option of a cutscene choice: its text, an optional command, an optional jump target,
 * and whether it is a gameplay choice (which never keeps a jump target).
 */
public class CutsceneChoice {

    private String text;
    private String command;
    private UUID jumpTargetId;
    /**
     * When true, normalized clears jumpTargetId, so a target set on a gameplay choice lasts only
     * until the next normalized or toJson call.
     */
    private boolean gameplay;

    public CutsceneChoice(String text) {
        this.text = text == null ? "" : text;
        this.command = "";
        this.jumpTargetId = null;
        this.gameplay = false;
    }

    public CutsceneChoice(String text, String command, UUID jumpTargetId, boolean gameplay) {
        this.text = text == null ? "" : text;
        this.command = command == null ? "" : command;
        this.jumpTargetId = jumpTargetId;
        this.gameplay = gameplay;
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text == null ? "" : text; }
    public String getCommand() { return command == null ? "" : command; }
    public void setCommand(String command) { this.command = command == null ? "" : command; }
    public boolean hasCommand() { return command != null && !command.isBlank(); }
    public UUID getJumpTargetId() { return jumpTargetId; }
    public void setJumpTargetId(UUID jumpTargetId) { this.jumpTargetId = jumpTargetId; }
    public boolean hasJump() { return jumpTargetId != null; }
    public boolean isGameplay() { return gameplay; }
    public void setGameplay(boolean gameplay) { this.gameplay = gameplay; }

    /** A gameplay-choice cannot keep a scene target - whatever the state that produced it. */
    public CutsceneChoice normalized() {
        if (gameplay) {
            jumpTargetId = null;
        }
        return this;
    }

    public JsonObject toJson() {
        // Runs first so that this object and the written JSON agree: a gameplay choice loses its
        // target here, not just in the output.
        normalized();
        JsonObject json = new JsonObject();
        json.addProperty("text", text);
        // A blank command and an absent target are left out instead of being written as empty
        // values; fromJson reads the missing keys back as an empty command and no jump.
        if (hasCommand()) json.addProperty("command", command);
        if (jumpTargetId != null) json.addProperty("jump", jumpTargetId.toString());
        if (gameplay) json.addProperty("gameplay", true);
        return json;
    }

    public static CutsceneChoice fromJson(JsonObject json) {
        String text = json.has("text") ? json.get("text").getAsString() : "";
        String command = json.has("command") ? json.get("command").getAsString() : "";
        UUID jump = null;
        if (json.has("jump")) {
            try {
                // A jump string that cannot be parsed is dropped, and the choice still loads
                // without a target.
                jump = UUID.fromString(json.get("jump").getAsString());
            } catch (Exception ignored) {}
        }
        boolean gameplay = json.has("gameplay") && json.get("gameplay").getAsBoolean();
        return new CutsceneChoice(text, command, jump, gameplay).normalized();
    }

    public static JsonArray listToJson(List<CutsceneChoice> choices) {
        JsonArray array = new JsonArray();
        for (CutsceneChoice choice : choices) {
            array.add(choice.toJson());
        }
        return array;
    }

    public static List<CutsceneChoice> listFromJson(JsonArray array) {
        List<CutsceneChoice> choices = new ArrayList<>();
        // Null yields an empty list. An element that is not an object, or that has a field of the
        // wrong type, is skipped and the rest are still read.
        if (array == null) return choices;
        for (JsonElement el : array) {
            try {
                choices.add(fromJson(el.getAsJsonObject()));
            } catch (Exception ignored) {}
        }
        return choices;
    }
}
