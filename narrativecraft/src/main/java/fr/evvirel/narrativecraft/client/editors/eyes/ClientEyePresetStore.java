package fr.evvirel.narrativecraft.client.editors.eyes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.narrative.eyes.EyePresetStore;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Client-side cache of the server's eye preset library.
 */
public final class ClientEyePresetStore {

    /**
     * TreeMap keeps preset names sorted, so list() returns them in order.
     */
    private static final Map<String, EyesConfig> PRESETS = new TreeMap<>();
    private static boolean populated = false;

    private ClientEyePresetStore() {}

    /** Replaces the whole store from a JSON snapshot; entries that fail to parse are skipped. */
    public static synchronized void replaceAll(String snapshotJson) {
        PRESETS.clear();
        // The flag is set before parsing, so a blank or unreadable snapshot still counts as a
        // sync. list() then returns no names instead of the local library.
        populated = true;
        if (snapshotJson == null || snapshotJson.isBlank()) return;
        try {
            JsonObject root = JsonParser.parseString(snapshotJson).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                // A malformed entry is skipped while the others are kept. A root that is not a
                // JSON object leaves the store empty.
                try {
                    PRESETS.put(
                            entry.getKey(),
                            EyesConfig.fromJson(entry.getValue().getAsJsonObject()));
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
    }

    public static synchronized List<String> list() {
        // Synced store wins once a sync has happened (even an empty one); until then, fall back to the
        // local file library.
        return populated ? new ArrayList<>(PRESETS.keySet()) : EyePresetStore.list();
    }

    public static synchronized EyesConfig load(String name) {
        if (name == null) return null;
        // Unlike list(), this still falls back to the local file library for a name the sync did
        // not include.
        if (populated && PRESETS.containsKey(name)) return PRESETS.get(name);
        return EyePresetStore.load(name);
    }

    public static synchronized void clear() {
        PRESETS.clear();
        // After clear, list() and load() go back to the local library until the next replaceAll.
        populated = false;
    }
}
