/*
 * Persists custom keyframed animations as JSON files in a "limb_animations" folder under the mod's
 * main directory and keeps the LimbAnimations registry in step with that folder. save writes a
 * file and then registers the animation rebuilt from the same JSON, delete removes both the file
 * and the registry entry, and loadAll empties the registry and re-reads every .json file. Registry
 * ids are "custom_" plus the sanitized name, and file names are the sanitized name plus ".json",
 * so sanitize links the two. capture bakes a character's limb tracks in a cutscene into frames
 * that can be passed to save.
 */
package fr.evvirel.narrativecraft.narrative.cutscene.animation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Disk persistence for custom limb animations. Each animation is a small JSON file under
 * {@code <main directory>/limb_animations/<name>.json}. Loaded into {@link LimbAnimations} by {@link #loadAll()}.
 */
public final class LimbAnimationStore {
    private LimbAnimationStore() {}

    private static File folder() {
        // Returns null when the main directory is missing or any Throwable occurs while resolving
        // it; every caller treats null as "do nothing". The folder is created on first use.
        try {
            File main = NarrativeCraftMod.getInstance().getFile().getInit().getMainDirectory();
            if (main == null) return null;
            File dir = new File(main, "limb_animations");
            if (!dir.exists()) dir.mkdirs();
            return dir;
        } catch (Throwable t) {
            return null;
        }
    }

    /** Sanitizes a user-entered name into a safe, stable id/filename. */
    public static String sanitize(String name) {
        // "  My Walk! " becomes "my_walk_". Different names can sanitize to the same value, for
        // example "a b" and "a_b" both give "a_b", and then share one file and one id.
        return name.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "_");
    }

    /** (Re)loads every animation file from disk into the registry (replacing previous custom entries). */
    public static void loadAll() {
        // The registry is cleared before the folder is checked, so when the folder is unavailable
        // no custom animations remain registered.
        LimbAnimations.clearCustom();
        File dir = folder();
        if (dir == null) return;
        File[] files = dir.listFiles((d, n) -> n.toLowerCase(Locale.ROOT).endsWith(".json"));
        if (files == null) return;
        // Sorting fixes registration order by file name. The registry key comes from the file's
        // "id" field, so if two files hold the same id, the later file replaces the earlier one.
        Arrays.sort(files);
        for (File file : files) {
            try {
                JsonObject json = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
                LimbAnimation animation = fromJson(json);
                // Files with no id or no frames give null and are skipped without a warning; read
                // or parse errors are logged and the loop goes on to the next file.
                if (animation != null) LimbAnimations.putCustom(animation);
            } catch (Exception e) {
                NarrativeCraftMod.LOGGER.warn("Could not load custom animation {}", file.getName(), e);
            }
        }
    }

    /** Saves (and registers) a keyframed animation under {@code name}. Returns the built animation, or null on failure. */
    public static LimbAnimation save(String name, boolean loop, List<LimbAnimation.Frame> frames) {
        File dir = folder();
        if (dir == null || name == null || name.isBlank()) return null;
        String id = "custom_" + sanitize(name);
        JsonObject json = toJson(id, name.trim(), loop, frames);
        try {
            // Overwrites any existing file with the same sanitized name.
            Files.writeString(new File(dir, sanitize(name) + ".json").toPath(), json.toString());
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.warn("Could not save custom animation {}", name, e);
            return null;
        }
        // Rebuilding from the JSON instead of using the frames directly makes the registered
        // animation match what loadAll would load. With an empty frame list fromJson returns null,
        // so nothing is registered and null is returned, but the file written above remains.
        LimbAnimation animation = fromJson(json);
        if (animation != null) LimbAnimations.putCustom(animation);
        return animation;
    }

    public static void delete(String name) {
        File dir = folder();
        if (dir == null || name == null) return;
        File file = new File(dir, sanitize(name) + ".json");
        // The registry entry is removed even when no file exists on disk.
        if (file.isFile()) file.delete();
        LimbAnimations.removeCustom("custom_" + sanitize(name));
    }

    /**
     * Evaluates the character's limb tracks at evenly spaced scene frames of a captured range and bakes the
     * result into phase→pose frames. The range is resampled into {@code samples} (at least 2) even frames over 0..1.
     */
    public static List<LimbAnimation.Frame> capture(Cutscene cutscene, UUID characterId, int startFrame, int endFrame, int samples) {
        List<LimbAnimation.Frame> frames = new ArrayList<>();
        // With start 100, end 140 and 5 samples, the phases 0, 0.25, 0.5, 0.75 and 1 read frames
        // 100, 110, 120, 130 and 140. When end is at or before start, span becomes 1, so the
        // samples cover only start and start+1.
        int span = Math.max(1, endFrame - startFrame);
        int count = Math.max(2, samples);
        for (int i = 0; i < count; i++) {
            float phase = (float) i / (count - 1);
            int frame = startFrame + Math.round(phase * span);
            Map<BoneType, BoneTransform> pose = new LinkedHashMap<>();
            for (var track : cutscene.getLimbTracks()) {
                // Only this character's tracks count. A track that returns null at a frame leaves
                // its bone out of that pose, and keyframed interpolation then treats the bone as
                // IDENTITY.
                if (!track.getCharacterId().equals(characterId)) continue;
                BoneTransform t = track.sampleAt(frame);
                if (t != null) pose.put(track.getBone(), t);
            }
            frames.add(new LimbAnimation.Frame(phase, pose));
        }
        return frames;
    }

    private static JsonObject toJson(String id, String name, boolean loop, List<LimbAnimation.Frame> frames) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", name);
        json.addProperty("loop", loop);
        JsonArray frameArray = new JsonArray();
        for (LimbAnimation.Frame frame : frames) {
            JsonObject frameJson = new JsonObject();
            frameJson.addProperty("phase", frame.phase());
            JsonObject bones = new JsonObject();
            for (Map.Entry<BoneType, BoneTransform> e : frame.pose().entrySet()) {
                // Bones are keyed by BoneType.getKey(); fromJson maps them back with
                // BoneType.fromKey.
                bones.add(e.getKey().getKey(), e.getValue().toJson());
            }
            frameJson.add("bones", bones);
            frameArray.add(frameJson);
        }
        json.add("frames", frameArray);
        return json;
    }

    private static LimbAnimation fromJson(JsonObject json) {
        String id = json.has("id") ? json.get("id").getAsString() : null;
        String name = json.has("name") ? json.get("name").getAsString() : id;
        if (id == null) return null;
        // A file without "loop" loads as looping.
        boolean loop = !json.has("loop") || json.get("loop").getAsBoolean();
        List<LimbAnimation.Frame> frames = new ArrayList<>();
        if (json.has("frames")) {
            for (JsonElement element : json.getAsJsonArray("frames")) {
                JsonObject frameJson = element.getAsJsonObject();
                // A frame without "phase" sits at phase 0.
                float phase = frameJson.has("phase") ? frameJson.get("phase").getAsFloat() : 0f;
                Map<BoneType, BoneTransform> pose = new LinkedHashMap<>();
                if (frameJson.has("bones")) {
                    JsonObject bones = frameJson.getAsJsonObject("bones");
                    for (String key : bones.keySet()) {
                        pose.put(BoneType.fromKey(key), BoneTransform.fromJson(bones.getAsJsonObject(key)));
                    }
                }
                frames.add(new LimbAnimation.Frame(phase, pose));
            }
        }
        // Returning null for a file with no frames is what loadAll and save rely on to skip
        // registering it.
        if (frames.isEmpty()) return null;
        // A custom animation plays over a 60-tick cycle.
        return new LimbAnimation(id, name, LimbAnimation.Category.CUSTOM, loop, false, 60f, LimbAnimation.keyframed(frames), true);
    }

    /** All animation names on disk, sorted. */
    public static List<String> list() {
        List<String> out = new ArrayList<>();
        File dir = folder();
        if (dir == null) return out;
        File[] files = dir.listFiles((d, n) -> n.toLowerCase(Locale.ROOT).endsWith(".json"));
        if (files == null) return out;
        Arrays.sort(files);
        for (File file : files) {
            String n = file.getName();
            // Cuts the last five characters, the ".json" extension; the filter ignores case, so
            // ".JSON" files are trimmed the same way. The results are sanitized file names, not
            // ids or display names.
            out.add(n.substring(0, n.length() - 5));
        }
        return out;
    }
}
