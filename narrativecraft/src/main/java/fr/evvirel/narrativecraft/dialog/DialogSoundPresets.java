/*
 * Keeps named DialogSoundConfig presets in an insertion-ordered map that mirrors one JSON file in
 * the mod's data directory. Each public method first calls reloadIfStale, which re-reads the file
 * when its modification time has changed, and then works on the map. save and delete write the
 * whole map back through persist. All methods lock the class, so the map, the timestamp and the
 * failure flag change together.
 */
package fr.evvirel.narrativecraft.dialog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.NarrativeCraftMod;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named, reusable dialog letter-sound presets, persisted as
 * {@code dialog_sound_presets.json} in the NarrativeCraft data folder.
 */
public final class DialogSoundPresets {

    private static final String FILE_NAME = "dialog_sound_presets.json";
    private static final Map<String, DialogSoundConfig> CACHE = new LinkedHashMap<>();
    /**
     * Holds the file's modification time as last read or written, and -1 before any load.
     */
    private static long lastLoad = -1;
    /**
     * Set when the last read threw. persist then refuses to write, so an unreadable file is not
     * replaced by a partial or empty map.
     */
    private static boolean readFailed = false;

    private DialogSoundPresets() {}

    private static File file() {
        try {
            File dir = NarrativeCraftMod.getInstance().getFile().getInit().getDataDirectory();
            return new File(dir, FILE_NAME);
        } catch (Throwable t) {
            return null;
        }
    }

    private static synchronized void reloadIfStale() {
        File file = file();
        if (file == null || !file.isFile()) {
            CACHE.clear();
            readFailed = false;
            return;
        }
        long modified = file.lastModified();
        // An empty map is re-read even when the time matches, so a file holding no presets is
        // parsed on every call.
        if (modified == lastLoad && !CACHE.isEmpty()) return;
        // The time is recorded before parsing, so after a failed read the file is retried only if
        // the map stayed empty or the file changes.
        lastLoad = modified;
        CACHE.clear();
        readFailed = false;
        try {
            String content = Files.readString(file.toPath());
            JsonObject root = JsonParser.parseString(content).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                CACHE.put(entry.getKey(), DialogSoundConfig.fromJson(entry.getValue().getAsJsonObject()));
            }
        } catch (Exception e) {
            readFailed = true;
            NarrativeCraftMod.LOGGER.warn("Could not read dialog sound presets", e);
        }
    }

    private static synchronized void persist() {
        File file = file();
        if (file == null) return;
        if (readFailed) {
            NarrativeCraftMod.LOGGER.warn("Dialog sound presets file could not be read; leaving it unchanged");
            return;
        }
        JsonObject root = new JsonObject();
        for (Map.Entry<String, DialogSoundConfig> entry : CACHE.entrySet()) {
            root.add(entry.getKey(), entry.getValue().toJson());
        }
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, StandardCharsets.UTF_8))) {
            new Gson().toJson(root, writer);
            // Storing the new time keeps the next call from re-reading the file it just wrote.
            lastLoad = file.lastModified();
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.warn("Could not write dialog sound presets", e);
        }
    }

    public static synchronized DialogSoundConfig get(String name) {
        if (name == null || name.isBlank()) return null;
        reloadIfStale();
        // The lookup uses the trimmed name, so " calm " finds a preset saved as "calm".
        return CACHE.get(name.trim());
    }

    public static synchronized void save(String name, DialogSoundConfig config) {
        if (name == null || name.isBlank() || config == null) return;
        reloadIfStale();
        CACHE.put(name.trim(), config);
        persist();
    }

    public static synchronized void delete(String name) {
        if (name == null) return;
        reloadIfStale();
        // The file is rewritten only when a preset was actually removed.
        if (CACHE.remove(name.trim()) != null) {
            persist();
        }
    }

    public static synchronized List<String> names() {
        reloadIfStale();
        // Returns a copy in insertion order, so callers cannot change the cache through it.
        return new ArrayList<>(CACHE.keySet());
    }
}
