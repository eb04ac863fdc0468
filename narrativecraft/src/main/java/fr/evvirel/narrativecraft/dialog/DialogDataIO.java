package fr.evvirel.narrativecraft.dialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fr.evvirel.narrativecraft.client.editors.widgets.DialogFieldSet;

/**
 * A dialog's look and sound as JSON. Every field is written and read; a field a file lacks keeps its default.
 */
public class DialogDataIO {

    private static final Gson GSON = new Gson();

    public static JsonObject serialize(DialogData data, DialogFieldSet fields) {
        return GSON.toJsonTree(data).getAsJsonObject();
    }

    public static DialogData deserialize(JsonObject json, DialogFieldSet fields) {
        return GSON.fromJson(json, DialogData.class);
    }
}
