/*
 * Keeps one set of NarrativeUserOptions for the whole process in static fields. init resolves the
 * file under the given config directory and loads it; get hands out the live object; update
 * changes it through a callback and then saves. Until init runs, file is null, so save and update
 * leave the disk untouched while get still returns a default instance.
 */
package fr.evvirel.narrativecraft.client.settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.NarrativeUserOptions;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

/**
 * The player's own settings (text speed, auto-skip, story finished), kept as JSON in the config
 * folder. A missing or unreadable file gives the defaults; each change is written back at once.
 */
public final class NarrativeClientSettings {

    public static final String FILE_NAME = "narrativecraft-client.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Path file;
    private static NarrativeUserOptions options = new NarrativeUserOptions();

    private NarrativeClientSettings() {}

    public static void init(Path configDir) {
        file = configDir.resolve(FILE_NAME);
        options = load(file);
    }

    /**
     * Gson gives null for an empty file, so that case falls through to the defaults just like a
     * missing file does.
     */
    private static NarrativeUserOptions load(Path path) {
        if (Files.isRegularFile(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                NarrativeUserOptions loaded = GSON.fromJson(reader, NarrativeUserOptions.class);
                if (loaded != null) return loaded;
            } catch (IOException | JsonParseException e) {
                // Only the exception message is logged, as a warning, and the broken file stays on
                // disk until the next save overwrites it.
                NarrativeCraftMod.LOGGER.warn("Could not read {}, using the default settings: {}", path, e.getMessage());
            }
        }
        return new NarrativeUserOptions();
    }

    /**
     * Returns the shared instance itself, so changes made on it directly stay in memory only,
     * until save or update runs.
     */
    public static NarrativeUserOptions get() {
        return options;
    }

    /** Applies a change to the settings and saves them. */
    public static void update(Consumer<NarrativeUserOptions> change) {
        // The change runs before the save, so a consumer that throws can leave options partly
        // changed and not written.
        change.accept(options);
        save();
    }

    public static void save() {
        if (file == null) return;
        try {
            // Parent directories are created first, so the first save also works when the config
            // folder does not exist yet.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(options, writer);
            }
        } catch (IOException e) {
            // A failed write is logged with its stack trace and not rethrown, so callers of save
            // and update never see write errors.
            NarrativeCraftMod.LOGGER.error("Could not save {}", file, e);
        }
    }
}
