/*
 * Holds one character's eye animation as keyframes kept sorted by tick, with at most one per tick
 * when edits go through put, and turns a tick into an interpolated Sample. sampleAt and
 * sampleAtInWindow both feed the private sample method. sample holds the end keyframes outside
 * their range and eases between the bracketing pair inside it. Tracks round-trip through JSON
 * singly or as a list; empty tracks are skipped on write and unreadable entries are dropped on
 * read.
 */
package fr.evvirel.narrativecraft.narrative.eyes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class CutsceneEyeTrack {

    /**
     * Interpolated eye state at a tick: poseA and poseB are the poses of the bracketing keyframes,
     * and blend is how far to mix toward poseB, zero when both poses match or a keyframe is held.
     */
    public record Sample(float pupilX, float pupilY, String poseA, String poseB, float blend, float browY, float lidUpper, float lidLower, float browRot, float pupilW, float pupilH) {}

    private final UUID characterId;

    private final List<EyeKeyframe> keyframes = new ArrayList<>();

    public CutsceneEyeTrack(UUID characterId) {
        this.characterId = characterId;
    }

    public UUID getCharacterId() {
        return characterId;
    }

    /**
     * Returns the live list, so changes made through it skip the sorting and same-tick replacement
     * that put performs.
     */
    public List<EyeKeyframe> getKeyframes() {
        return keyframes;
    }

    public boolean isEmpty() {
        return keyframes.isEmpty();
    }

    /**
     * Replaces any keyframe at the same tick, then re-sorts so sample can scan neighbours in
     * order; putting tick 10 over an existing tick 10 leaves one entry.
     */
    public void put(EyeKeyframe keyframe) {
        keyframes.removeIf(existing -> existing.tick() == keyframe.tick());
        keyframes.add(keyframe);
        keyframes.sort(Comparator.comparingInt(EyeKeyframe::tick));
    }

    public void removeAt(int tick) {
        keyframes.removeIf(existing -> existing.tick() == tick);
    }

    public void clear() {
        keyframes.clear();
    }

    public Sample sampleAt(int tick) {
        return sample(keyframes, tick);
    }

    /**
     * Samples only keyframes with minTick <= tick < maxTick; filtering keeps list order, so the
     * subset stays sorted, and null comes back when none fall in the window.
     */
    public Sample sampleAtInWindow(int tick, int minTick, int maxTick) {
        List<EyeKeyframe> inWindow = new ArrayList<>();
        for (EyeKeyframe keyframe : keyframes) {
            if (keyframe.tick() >= minTick && keyframe.tick() < maxTick) {
                inWindow.add(keyframe);
            }
        }
        return sample(inWindow, tick);
    }

    private static Sample sample(List<EyeKeyframe> keyframes, int tick) {
        if (keyframes.isEmpty()) {
            return null;
        }
        EyeKeyframe first = keyframes.get(0);
        if (tick <= first.tick()) {
            return still(first);
        }
        EyeKeyframe last = keyframes.get(keyframes.size() - 1);
        if (tick >= last.tick()) {
            return still(last);
        }

        EyeKeyframe left = first;
        EyeKeyframe right = last;
        // Once the tick lies strictly between the first and last ticks of a sorted list, this
        // finds the pair with left.tick <= tick < right.tick; first and last remain only as
        // fallbacks.
        for (int i = 0; i < keyframes.size() - 1; i++) {
            if (keyframes.get(i).tick() <= tick && tick < keyframes.get(i + 1).tick()) {
                left = keyframes.get(i);
                right = keyframes.get(i + 1);
                break;
            }
        }

        int span = right.tick() - left.tick();
        // Keyframes at 0 and 20 sampled at tick 5 give u = 0.25, and the left keyframe's easing
        // maps it: linear keeps 0.25, smooth gives 0.15625 and hold gives 0. The span guard avoids
        // dividing by zero if two keyframes share a tick.
        float u = span <= 0 ? 0f : (float) (tick - left.tick()) / span;
        float e = left.ease(u);

        float px = lerp(left.pupilX(), right.pupilX(), e);
        float py = lerp(left.pupilY(), right.pupilY(), e);
        float brow = lerp(left.browY(), right.browY(), e);
        float lu = lerp(left.lidUpper(), right.lidUpper(), e);
        float ll = lerp(left.lidLower(), right.lidLower(), e);
        float br = lerp(left.browRot(), right.browRot(), e);
        float pw = lerp(left.pupilW(), right.pupilW(), e);
        float ph = lerp(left.pupilH(), right.pupilH(), e);

        float blend = left.pose().equals(right.pose()) ? 0f : e;
        return new Sample(px, py, left.pose(), right.pose(), blend, brow, lu, ll, br, pw, ph);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private static Sample still(EyeKeyframe k) {
        return new Sample(k.pupilX(), k.pupilY(), k.pose(), k.pose(), 0f, k.browY(), k.lidUpper(), k.lidLower(), k.browRot(), k.pupilW(), k.pupilH());
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("character", characterId.toString());
        JsonArray array = new JsonArray();
        for (EyeKeyframe keyframe : keyframes) {
            array.add(keyframe.toJson());
        }
        json.add("keyframes", array);
        return json;
    }

    /**
     * Goes through put, so duplicate ticks in the JSON collapse to the last one and keyframes come
     * out sorted; a missing or malformed character id makes this throw, which listFromJson
     * catches.
     */
    public static CutsceneEyeTrack fromJson(JsonObject json) {
        CutsceneEyeTrack track = new CutsceneEyeTrack(UUID.fromString(json.get("character").getAsString()));
        if (json.has("keyframes")) {
            for (JsonElement element : json.getAsJsonArray("keyframes")) {
                track.put(EyeKeyframe.fromJson(element.getAsJsonObject()));
            }
        }
        return track;
    }

    public static JsonArray listToJson(List<CutsceneEyeTrack> tracks) {
        JsonArray array = new JsonArray();
        for (CutsceneEyeTrack track : tracks) {
            if (!track.isEmpty()) {
                array.add(track.toJson());
            }
        }
        return array;
    }

    public static List<CutsceneEyeTrack> listFromJson(JsonArray array) {
        List<CutsceneEyeTrack> tracks = new ArrayList<>();
        if (array == null) {
            return tracks;
        }
        for (JsonElement element : array) {
            try {
                tracks.add(fromJson(element.getAsJsonObject()));
            } catch (Exception ignored) {
            }
        }
        return tracks;
    }
}
