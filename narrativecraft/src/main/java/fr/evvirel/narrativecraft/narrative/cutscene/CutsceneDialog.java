/*
 * Holds one line of cutscene dialog: who speaks it, the tick it starts at, how long it lasts, how
 * it is shown and the choices offered with it. Display styling lives in a DialogData that is never
 * left null; it is written and read through DialogDataIO with DialogFieldSet.ALL in both
 * directions. toJson and fromJson map one dialog to a JSON object and nest the choices through
 * CutsceneChoice. The list helpers wrap many dialogs in a JSON array string. Reading fills in
 * defaults for most missing keys and skips any dialog that lacks a speaker or a tick.
 */
package fr.evvirel.narrativecraft.narrative.cutscene;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.client.editors.widgets.DialogFieldSet;
import fr.evvirel.narrativecraft.dialog.DialogData;
import fr.evvirel.narrativecraft.dialog.DialogDataIO;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A text line that a character says at a given tick of a cutscene, with its display settings
 * and optional choices.
 */
public class CutsceneDialog {

    private static final Gson GSON = new Gson();

    private final UUID id;
    private final UUID characterId;
    private final int tick;
    private int durationTicks;
    private String text;
    private boolean box2d;
    private boolean pauseUntilClick;
    /**
     * True by default, and fromJson also reads a missing key as true; neither constructor sets
     * this field.
     */
    private boolean skippable = true;
    private String letterEffect = "none";
    private DialogData dialogData;
    private UUID entityTargetId;
    private final List<CutsceneChoice> choices = new ArrayList<>();

    public CutsceneDialog(UUID characterId, int tick, String text) {
        // The short constructor draws a fresh random id, while the full constructor keeps the id
        // it is given, as for loaded dialogs.
        this.id = UUID.randomUUID();
        this.characterId = characterId;
        this.tick = tick;
        this.text = text == null ? "" : text;
        // 60 ticks, the same default that fromJson uses when durationTicks is missing.
        this.durationTicks = 60;
        this.box2d = false;
        this.pauseUntilClick = true;
        this.dialogData = new DialogData();
    }

    public CutsceneDialog(UUID id, UUID characterId, int tick, int durationTicks, String text,
                          boolean box2d, boolean pauseUntilClick, DialogData dialogData) {
        this.id = id;
        this.characterId = characterId;
        this.tick = tick;
        this.durationTicks = durationTicks;
        this.text = text == null ? "" : text;
        this.box2d = box2d;
        this.pauseUntilClick = pauseUntilClick;
        this.dialogData = dialogData == null ? new DialogData() : dialogData;
    }

    public UUID getId() { return id; }
    public UUID getCharacterId() { return characterId; }
    public int getTick() { return tick; }
    /**
     * Clamps the duration to at least one tick, although the constructors and fromJson store
     * durationTicks as given. Tick 100 with duration 60 ends at 160, and with duration 0 ends at
     * 101.
     */
    public int getEndTick() { return tick + Math.max(1, durationTicks); }
    public int getDurationTicks() { return durationTicks; }
    public void setDurationTicks(int durationTicks) { this.durationTicks = Math.max(1, durationTicks); }
    public String getText() { return text; }
    public void setText(String text) { this.text = text == null ? "" : text; }
    public boolean isBox2d() { return box2d; }
    public void setBox2d(boolean box2d) { this.box2d = box2d; }
    public boolean isPauseUntilClick() { return pauseUntilClick; }
    public void setPauseUntilClick(boolean pauseUntilClick) { this.pauseUntilClick = pauseUntilClick; }
    public boolean isSkippable() { return skippable; }
    public void setSkippable(boolean skippable) { this.skippable = skippable; }
    public String getLetterEffect() { return letterEffect == null ? "none" : letterEffect; }
    public void setLetterEffect(String letterEffect) { this.letterEffect = letterEffect == null ? "none" : letterEffect; }
    public UUID getEntityTargetId() { return entityTargetId; }
    public void setEntityTargetId(UUID entityTargetId) { this.entityTargetId = entityTargetId; }
    public List<CutsceneChoice> getChoices() { return choices; }
    /**
     * Copies the elements into the final internal list, so later changes to the passed list do not
     * reach this dialog; null just clears the choices.
     */
    public void setChoices(List<CutsceneChoice> newChoices) {
        choices.clear();
        if (newChoices != null) choices.addAll(newChoices);
    }
    public boolean hasChoices() { return !choices.isEmpty(); }
    public DialogData getDialogData() { return dialogData; }
    public void setDialogData(DialogData dialogData) {
        this.dialogData = dialogData == null ? new DialogData() : dialogData;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString());
        json.addProperty("characterId", characterId.toString());
        json.addProperty("tick", tick);
        json.addProperty("durationTicks", durationTicks);
        json.addProperty("text", text);
        json.addProperty("box2d", box2d);
        json.addProperty("pauseUntilClick", pauseUntilClick);
        json.addProperty("skippable", skippable);
        json.addProperty("letterEffect", getLetterEffect());
        if (entityTargetId != null) {
            json.addProperty("entityTargetId", entityTargetId.toString());
        }
        if (!choices.isEmpty()) {
            json.add("choices", CutsceneChoice.listToJson(choices));
        }
        // Always written, even for a default DialogData, so every serialized dialog carries a
        // dialogData object.
        json.add("dialogData", DialogDataIO.serialize(dialogData, DialogFieldSet.ALL));
        return json;
    }

    public static CutsceneDialog fromJson(JsonObject json) {
        // A missing id is replaced by a random one, so such a dialog gets a different id each time
        // it is loaded.
        UUID id = json.has("id")
                ? UUID.fromString(json.get("id").getAsString())
                : UUID.randomUUID();
        // characterId and tick are required: a missing or malformed value throws, and listFromJson
        // drops that dialog.
        UUID characterId = UUID.fromString(json.get("characterId").getAsString());
        int tick = json.get("tick").getAsInt();
        int durationTicks = json.has("durationTicks") ? json.get("durationTicks").getAsInt() : 60;
        String text = json.has("text") ? json.get("text").getAsString() : "";
        boolean box2d = json.has("box2d") && json.get("box2d").getAsBoolean();
        // A missing pauseUntilClick reads as true and a missing box2d as false, matching the short
        // constructor's defaults.
        boolean pauseUntilClick = !json.has("pauseUntilClick") || json.get("pauseUntilClick").getAsBoolean();

        DialogData dialogData = new DialogData();
        if (json.has("dialogData")) {
            try {
                // If dialogData fails to deserialize, an empty DialogData is used instead and the
                // rest of the dialog still loads.
                dialogData = DialogDataIO.deserialize(json.getAsJsonObject("dialogData"), DialogFieldSet.ALL);
            } catch (Exception ignored) {
                dialogData = new DialogData();
            }
        }

        CutsceneDialog dialog = new CutsceneDialog(id, characterId, tick, durationTicks, text, box2d, pauseUntilClick, dialogData);
        // Set on the field directly because the full constructor has no parameter for it. A
        // missing skippable reads as true, and a missing letterEffect as none.
        dialog.skippable = !json.has("skippable") || json.get("skippable").getAsBoolean();
        dialog.letterEffect = json.has("letterEffect") ? json.get("letterEffect").getAsString() : "none";
        if (json.has("entityTargetId")) {
            try {
                dialog.entityTargetId = UUID.fromString(json.get("entityTargetId").getAsString());
            } catch (Exception ignored) {}
        }
        if (json.has("choices")) {
            try {
                // A choices value that is not an array leaves the dialog with no choices; single
                // bad choices are skipped inside CutsceneChoice.listFromJson.
                dialog.setChoices(CutsceneChoice.listFromJson(json.getAsJsonArray("choices")));
            } catch (Exception ignored) {}
        }
        return dialog;
    }

    public static String listToJson(List<CutsceneDialog> dialogs) {
        JsonArray array = new JsonArray();
        for (CutsceneDialog dialog : dialogs) {
            array.add(dialog.toJson());
        }
        return GSON.toJson(array);
    }

    public static List<CutsceneDialog> listFromJson(String json) {
        List<CutsceneDialog> dialogs = new ArrayList<>();
        // Null or blank text, or text that is not a JSON array, gives an empty list. Each element
        // that cannot be read is skipped.
        if (json == null || json.isBlank()) return dialogs;
        try {
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement el : array) {
                try {
                    dialogs.add(fromJson(el.getAsJsonObject()));
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return dialogs;
    }
}
