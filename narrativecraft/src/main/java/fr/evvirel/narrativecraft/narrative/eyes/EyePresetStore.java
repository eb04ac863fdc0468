/*
 * Saves, loads and lists eye configurations as JSON files in an eyes_presets folder under the
 * mod's main directory. Names pass through sanitize to form file names. Failures end in a logged
 * warning on save, null on load, or an empty list.
 */
package fr.evvirel.narrativecraft.narrative.eyes;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.NarrativeCraftMod;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class EyePresetStore {
    private EyePresetStore() {}

    /**
     * Creates the folder on first use; returns null when the main directory is absent or any step
     * throws, which callers treat as no store.
     */
    private static File folder() {
        try {
            File main = NarrativeCraftMod.getInstance().getFile().getInit().getMainDirectory();
            if (main == null) {
                return null;
            }
            File dir = new File(main, "eyes_presets");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Trims and lowercases, then turns every character outside a-z, 0-9, underscore and hyphen
     * into an underscore, so " My Eyes!" becomes "my_eyes_".
     */
    public static String sanitize(String name) {
        return name.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "_");
    }

    public static void save(String name, EyesConfig config) {
        File dir = folder();
        if (dir == null || name == null || name.isBlank()) {
            return;
        }
        try {
            Files.writeString(new File(dir, sanitize(name) + ".json").toPath(), config.toJson().toString());
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.warn("Could not save eye preset {}", name, e);
        }
    }

    public static EyesConfig load(String name) {
        File dir = folder();
        if (dir == null || name == null) {
            return null;
        }
        File file = new File(dir, sanitize(name) + ".json");
        if (!file.isFile()) {
            return null;
        }
        try {
            return EyesConfig.fromJson(JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds one JSON object keyed by preset name, each holding its loaded config; presets that
     * fail to load are left out.
     */
    public static String snapshotJson() {
        JsonObject root = new JsonObject();
        for (String name : list()) {
            EyesConfig config = load(name);
            if (config != null) {
                root.add(name, config.toJson());
            }
        }
        return root.toString();
    }

    public static List<String> list() {
        List<String> out = new ArrayList<>();
        File dir = folder();
        if (dir == null) {
            return out;
        }
        File[] files = dir.listFiles((parent, fileName) -> fileName.toLowerCase(Locale.ROOT).endsWith(".json"));
        if (files == null) {
            return out;
        }
        Arrays.sort(files);
        for (File file : files) {
            String n = file.getName();
            // Strips the five-character ".json" suffix; names follow the sorted file order.
            out.add(n.substring(0, n.length() - 5));
        }
        return out;
    }
}
