/*
 * Maps each story entry to a JSON file and back, keeping an id-to-file map so that renames and
 * deletes act on where an entry sits. load rebuilds the character and chapter managers from disk,
 * then each scene's registered kind folders; create, edit and delete write, move or remove single
 * entries and update the map. Scene kinds decide both which folders load reads and how their
 * entries become JSON.
 */
package fr.evvirel.narrativecraft.files;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.compat.PlayerSkin;
import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.chapter.Chapter;
import fr.evvirel.narrativecraft.narrative.character.CharacterStory;
import fr.evvirel.narrativecraft.narrative.character.CharacterType;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneDeserializer;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneGroup;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneManager;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneSerializer;
import fr.evvirel.narrativecraft.narrative.scene.Scene;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The story's entries as JSON files under the world's story folder:
 * {@code characters/<name>/character.json}, {@code chapters/chapter_<n>/chapter.json},
 * {@code chapters/chapter_<n>/scenes/<scene>/scene.json} and, in a scene's folder, one folder per kind of scene
 * entry. {@link #create}, {@link #edit} and {@link #delete} answer 0 when the files changed and 1 when they failed.
 */
public class NarrativeCraftFileRegistry {

    /**
     * The constructor registers the no-pass-zone kind, so it is in place before any load.
     */
    private static final NarrativeCraftFileRegistry INSTANCE = new NarrativeCraftFileRegistry();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** The story's folders. */
    public static class Init {

        private final File mainDirectory;

        public Init(File mainDirectory) {
            this.mainDirectory = mainDirectory;
        }

        public File getMainDirectory() {
            return mainDirectory;
        }

        /** Settings and presets of the story. */
        public File getDataDirectory() {
            File data = new File(mainDirectory, "data");
            // Made on each call, so a caller can write into it straight away; a failed mkdirs is
            // not reported.
            data.mkdirs();
            return data;
        }

        /** The story's ink files, main.ink first. */
        public File getInkDirectory() {
            File ink = new File(mainDirectory, "ink");
            ink.mkdirs();
            return ink;
        }
    }

    /** A kind of entry kept in a scene's folder: how it finds its scene, is written and read back. */
    public record SceneKind<T extends NarrativeEntry<?>>(Class<T> type, String folder, Supplier<? extends NarrativeManager<T>> manager,
                                                        Function<T, Scene> scene, Function<T, JsonObject> writer,
                                                        BiFunction<JsonObject, Scene, T> reader) {
        /** The scene's entries of this kind. */
        public NarrativeManager<T> of(Scene scene) {
            return scene.getManager(type, manager);
        }

        void load(Scene scene, JsonObject json) {
            // Builds the entry from its JSON and the owning scene, then adds it to that scene's
            // manager of this kind.
            of(scene).add(reader.apply(json, scene));
        }
    }

    /**
     * Registration order is the order kinds are tried: load reads their folders in it, and kindOf
     * returns the first matching type.
     */
    private final List<SceneKind<?>> sceneKinds = new ArrayList<>();
    /**
     * Entry id to the file last read or written for it; edit finds the old path here after a
     * rename, and delete prefers it over a recomputed path.
     */
    private final Map<UUID, File> files = new HashMap<>();
    /**
     * Null until load runs; entryFile and the error path of read dereference it, so load must come
     * first.
     */
    private Init init;

    private NarrativeCraftFileRegistry() {
        registerSceneKind(new SceneKind<>(NoPassZoneGroup.class, "nopasszones", NoPassZoneManager::new, NoPassZoneGroup::getScene,
                group -> {
                    JsonObject json = header(group);
                    // The serializer's string is parsed back into JSON so the zones nest inside
                    // the group's object instead of sitting there as one quoted string.
                    json.add("zones", JsonParser.parseString(NoPassZoneSerializer.serializeData(group)));
                    return json;
                },
                (json, scene) -> {
                    NoPassZoneGroup group = new NoPassZoneGroup(id(json), json.get("name").getAsString(), json.get("description").getAsString(), scene);
                    // The zones element goes back to text because the deserializer takes a string;
                    // it fills the group already bound to its scene.
                    NoPassZoneDeserializer.deserializeInto(json.get("zones").toString(), group);
                    return group;
                }));
    }

    public static NarrativeCraftFileRegistry getInstance() {
        return INSTANCE;
    }

    public Init getInit() {
        return init;
    }

    public void registerSceneKind(SceneKind<?> kind) {
        sceneKinds.add(kind);
    }

    public List<SceneKind<?>> getSceneKinds() {
        return sceneKinds;
    }

    /** A new manager for a scene's entries of one kind: the registered kind's own, else {@code fallback}'s. */
    @SuppressWarnings("unchecked")
    public <T extends NarrativeEntry<?>> NarrativeManager<T> newManager(Class<T> type, Supplier<? extends NarrativeManager<T>> fallback) {
        for (SceneKind<?> kind : sceneKinds) {
            // Matches the exact class with ==, so a subclass of a registered type gets the
            // fallback, unlike kindOf, which uses isInstance.
            if (kind.type() == type) return (NarrativeManager<T>) kind.manager().get();
        }
        return fallback.get();
    }

    /**
     * Reads every entry under {@code mainDirectory} into the mod's managers. A file that can't be read is kept as a
     * {@link DeserializationResult} and skipped, with what lies under it.
     */
    public void load(File mainDirectory) {
        // A fresh Init and emptied map, character, chapter and error lists make a repeated load
        // replace, not add to, what was read before.
        init = new Init(mainDirectory);
        files.clear();
        NarrativeCraftMod mod = NarrativeCraftMod.getInstance();
        mod.getCharacterManager().getList().clear();
        mod.getChapterManager().getList().clear();
        mod.getCorruptedDeserialization().clear();
        for (File folder : folders(new File(mainDirectory, "characters"))) {
            CharacterStory character = read(CharacterStory.class, new File(folder, "character.json"), json -> character(json));
            if (character != null) mod.getCharacterManager().add(character);
        }
        List<Chapter> chapters = new ArrayList<>();
        for (File folder : folders(new File(mainDirectory, "chapters"))) {
            Chapter chapter = read(Chapter.class, new File(folder, "chapter.json"), json ->
                    new Chapter(id(json), json.get("name").getAsString(), json.get("description").getAsString(), json.get("index").getAsInt()));
            if (chapter == null) continue;
            chapters.add(chapter);
            // Each scene's stored index, gathered while reading, since folders come back sorted by
            // name, not in play order.
            Map<Scene, Integer> order = new HashMap<>();
            for (File sceneFolder : folders(new File(folder, "scenes"))) {
                Scene scene = read(Scene.class, new File(sceneFolder, "scene.json"), json -> {
                    Scene read = new Scene(id(json), json.get("name").getAsString(), json.get("description").getAsString(), chapter);
                    // Put before returning, so every scene that reads fully has an order entry for
                    // the sort below.
                    order.put(read, json.get("index").getAsInt());
                    return read;
                });
                // A scene that failed leaves its entry folders unread too, since nothing could own
                // them.
                if (scene == null) continue;
                chapter.getSceneManager().add(scene);
                for (SceneKind<?> kind : sceneKinds) {
                    // A missing kind folder gives null and is skipped; files are sorted so entries
                    // are added in name order.
                    File[] entryFiles = new File(sceneFolder, kind.folder()).listFiles((dir, name) -> name.endsWith(".json"));
                    if (entryFiles == null) continue;
                    Arrays.sort(entryFiles);
                    for (File file : entryFiles) {
                        // The reader returns the JSON only so read can map the file under the
                        // entry's id; the entry itself goes into the scene's manager inside
                        // kind.load.
                        read(kind.type(), file, json -> {
                            kind.load(scene, json);
                            return json;
                        });
                    }
                }
            }
            // Example: scene folders a and b stored with indexes 1 and 0 end up as b then a.
            chapter.getSceneManager().getList().sort(Comparator.comparing(order::get));
        }
        // Chapters are added only after sorting, so the chapter manager receives them in index
        // order.
        chapters.sort(Comparator.comparingInt(Chapter::getIndex));
        chapters.forEach(mod.getChapterManager()::add);
    }

    /** The file that holds {@code entry}, found from its name and its parents' names. */
    public File entryFile(NarrativeEntry<?> entry) {
        File main = init.getMainDirectory();
        if (entry instanceof CharacterStory) {
            return new File(main, "characters/" + entry.toFileName() + "/character.json");
        }
        if (entry instanceof Chapter) {
            return new File(main, "chapters/" + entry.toFileName() + "/chapter.json");
        }
        if (entry instanceof Scene scene) {
            return new File(main, "chapters/" + scene.getChapter().toFileName() + "/scenes/" + scene.toFileName() + "/scene.json");
        }
        SceneKind<?> kind = kindOf(entry);
        // Any other entry is taken as a registered kind; its file sits in that kind's folder
        // beside its scene's scene.json, named by its toFileName.
        return new File(entryFile(scene(kind, entry)).getParentFile(), kind.folder() + "/" + entry.toFileName());
    }

    public int create(NarrativeEntry<?> entry) {
        return write(entry);
    }

    /** Writes the entry again; a new name moves its file, or its folder with what is inside. */
    public int edit(NarrativeEntry<?> entry) {
        // Old path from the map, new one from the entry's current names; they differ after the
        // entry is renamed.
        File old = files.get(entry.getId());
        File now = entryFile(entry);
        if (old != null && !old.equals(now)) {
            // Entries with no kind are a fixed file name inside their own folder, so the folder is
            // moved and everything under it goes along.
            boolean folder = kindOf(entry) == null;
            File from = folder ? old.getParentFile() : old;
            File to = folder ? now.getParentFile() : now;
            to.getParentFile().mkdirs();
            // A failed rename returns before writing, leaving the file at its old path and the map
            // unchanged.
            if (!from.renameTo(to)) return 1;
            String prefix = from.getPath();
            // Every mapped path equal to or under the moved one is rebased. Example: moving
            // chapters/chapter_1 to chapters/chapter_2 turns
            // chapters/chapter_1/scenes/x/scene.json into chapters/chapter_2/scenes/x/scene.json;
            // the separator check keeps chapter_10 from matching chapter_1.
            files.replaceAll((id, file) -> file.getPath().equals(prefix) || file.getPath().startsWith(prefix + File.separator) ? new File(to.getPath() + file.getPath().substring(prefix.length())) : file);
        }
        return write(entry);
    }

    /** Deletes the entry's file, and for a chapter, scene or character its whole folder. */
    public int delete(NarrativeEntry<?> entry) {
        // The mapped path is preferred, so the file on disk is removed even when names changed
        // since it was written.
        File file = files.getOrDefault(entry.getId(), entryFile(entry));
        try {
            if (kindOf(entry) != null) {
                Files.deleteIfExists(file.toPath());
            } else {
                // The parent of character.json, chapter.json or scene.json is the entry's own
                // folder, removed with all it holds.
                deleteTree(file.getParentFile());
            }
        } catch (IOException e) {
            NarrativeCraftMod.LOGGER.error("Could not delete {}", file, e);
            return 1;
        }
        files.remove(entry.getId());
        return 0;
    }

    private int write(NarrativeEntry<?> entry) {
        File file = entryFile(entry);
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), GSON.toJson(toJson(entry)), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            NarrativeCraftMod.LOGGER.error("Could not write {}", file, e);
            return 1;
        }
        // Mapped only after the write succeeds, so later edits and deletes find the file at this
        // path.
        files.put(entry.getId(), file);
        return 0;
    }

    @SuppressWarnings("unchecked")
    private <T extends NarrativeEntry<?>> JsonObject toJson(T entry) {
        if (entry instanceof CharacterStory character) {
            JsonObject json = header(character);
            json.addProperty("type", character.getCharacterType().name());
            json.addProperty("model", character.getModelType().name());
            json.addProperty("main", character.getMainCharacterAttribute().isMainCharacter());
            json.add("eyes", character.getGlobalEyes().toJson());
            return json;
        }
        JsonObject json = header(entry);
        if (entry instanceof Chapter chapter) {
            json.addProperty("index", chapter.getIndex());
        } else if (entry instanceof Scene scene) {
            List<Scene> scenes = scene.getChapter().getSceneManager().getList();
            // A scene's index is its position in its chapter's list; one not yet added gets the
            // list size. Example: three scenes listed and a new unlisted one gives index 3.
            json.addProperty("index", scenes.contains(scene) ? scenes.indexOf(scene) : scenes.size());
        } else {
            // The kind's writer builds the whole object, replacing the header made above, so a
            // writer adds the header itself, as the no-pass-zone writer does.
            json = ((SceneKind<T>) kindOf(entry)).writer().apply(entry);
        }
        return json;
    }

    private static CharacterStory character(JsonObject json) {
        // Type and model are read with valueOf, so a name not in those enums throws and read
        // records the file as unreadable.
        CharacterStory character = new CharacterStory(id(json), json.get("name").getAsString(), json.get("description").getAsString(),
                CharacterType.valueOf(json.get("type").getAsString()), PlayerSkin.Model.valueOf(json.get("model").getAsString()),
                json.get("main").getAsBoolean());
        character.setGlobalEyes(EyesConfig.fromJson(json.getAsJsonObject("eyes")));
        return character;
    }

    /** The id, name and description every entry file starts with. */
    public static JsonObject header(NarrativeEntry<?> entry) {
        JsonObject json = new JsonObject();
        json.addProperty("id", entry.getId().toString());
        json.addProperty("name", entry.getName());
        json.addProperty("description", entry.getDescription());
        return json;
    }

    public static UUID id(JsonObject json) {
        return UUID.fromString(json.get("id").getAsString());
    }

    private <T> T read(Class<?> type, File file, Function<JsonObject, T> reader) {
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
            T entry = reader.apply(json);
            // The id is mapped only after the reader succeeds, so an entry that failed to build
            // has no path in the map.
            files.put(id(json), file);
            return entry;
        } catch (Exception e) {
            // The path relative to the story folder names the unreadable file both in the log and
            // in the stored result.
            String folderName = init.getMainDirectory().toPath().relativize(file.toPath()).toString();
            NarrativeCraftMod.LOGGER.error("Could not read {}", folderName, e);
            NarrativeCraftMod.getInstance().getCorruptedDeserialization().add(new DeserializationResult<>(type, folderName, e));
            return null;
        }
    }

    private SceneKind<?> kindOf(NarrativeEntry<?> entry) {
        for (SceneKind<?> kind : sceneKinds) {
            // First match in registration order wins; null marks an entry of no registered kind,
            // which edit and delete treat as owning a folder.
            if (kind.type().isInstance(entry)) return kind;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends NarrativeEntry<?>> Scene scene(SceneKind<T> kind, NarrativeEntry<?> entry) {
        return kind.scene().apply((T) entry);
    }

    private static List<File> folders(File parent) {
        File[] folders = parent.listFiles(File::isDirectory);
        // listFiles gives null for a missing or unreadable folder; an empty list lets load go on
        // with nothing there.
        if (folders == null) return List.of();
        Arrays.sort(folders);
        return Arrays.asList(folders);
    }

    private static void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            // Children are deleted first, so each folder is empty by the time Files.deleteIfExists
            // removes it.
            for (File child : children) deleteTree(child);
        }
        Files.deleteIfExists(file.toPath());
    }
}
