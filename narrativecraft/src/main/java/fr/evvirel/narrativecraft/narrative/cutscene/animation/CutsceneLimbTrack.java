/*
 * A keyframe track for one bone of one character, identified by the character's UUID. Keyframes
 * stay sorted by tick, with at most one per tick, as long as they are added through putKeyframe.
 * Sampling passes the whole list, or a window of it, to TransformSampler. Tracks serialize to JSON
 * one at a time or as a whole list string, and list parsing drops malformed entries.
 */
package fr.evvirel.narrativecraft.narrative.cutscene.animation;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class CutsceneLimbTrack {

    private static final Gson GSON = new Gson();

    private final UUID characterId;
    private final BoneType bone;
    private final List<BoneKeyframe> keyframes = new ArrayList<>();

    public CutsceneLimbTrack(UUID characterId, BoneType bone) {
        this.characterId = characterId;
        this.bone = bone;
    }

    public UUID getCharacterId() {
        return characterId;
    }

    public BoneType getBone() {
        return bone;
    }

    /**
     * Returns the live backing list, so changes made through it bypass the sorting and
     * one-per-tick rules that putKeyframe enforces.
     */
    public List<BoneKeyframe> getKeyframes() {
        return keyframes;
    }

    /**
     * Replaces any keyframe at the same tick and then re-sorts. For example, keys at 0 and 20 plus
     * a new key at 10 end up in the order 0, 10, 20.
     */
    public void putKeyframe(BoneKeyframe keyframe) {
        keyframes.removeIf(k -> k.getTick() == keyframe.getTick());
        keyframes.add(keyframe);
        keyframes.sort(Comparator.comparingInt(BoneKeyframe::getTick));
    }

    public void removeKeyframeAt(int tick) {
        keyframes.removeIf(k -> k.getTick() == tick);
    }

    public BoneKeyframe getKeyframeAt(int tick) {
        for (BoneKeyframe keyframe : keyframes) if (keyframe.getTick() == tick) return keyframe;
        return null;
    }

    public boolean isEmpty() {
        return keyframes.isEmpty();
    }

    public BoneTransform sampleAt(float tick) {
        return TransformSampler.sample(keyframes, tick);
    }

    /**
     * Samples only keyframes whose tick lies in [minTick, maxTick), with the upper bound excluded.
     * Returns null when none fall inside, whereas sampleAt always passes the full list.
     */
    public BoneTransform sampleAtInWindow(float tick, int minTick, int maxTick) {
        List<BoneKeyframe> inWindow = new ArrayList<>();
        for (BoneKeyframe keyframe : keyframes) {
            if (keyframe.getTick() >= minTick && keyframe.getTick() < maxTick) inWindow.add(keyframe);
        }
        if (inWindow.isEmpty()) return null;
        return TransformSampler.sample(inWindow, tick);
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("character", characterId.toString());
        json.addProperty("bone", bone.getKey());
        JsonArray keyframesJson = new JsonArray();
        for (BoneKeyframe keyframe : keyframes) keyframesJson.add(keyframe.toJson());
        json.add("keyframes", keyframesJson);
        return json;
    }

    /**
     * Adds keyframes through putKeyframe, so stored keyframes come back sorted, and when two share
     * a tick the later one in the array wins. A missing character or bone, or a malformed UUID,
     * throws.
     */
    public static CutsceneLimbTrack fromJson(JsonObject json) {
        UUID characterId = UUID.fromString(json.get("character").getAsString());
        BoneType bone = BoneType.fromKey(json.get("bone").getAsString());
        CutsceneLimbTrack track = new CutsceneLimbTrack(characterId, bone);
        if (json.has("keyframes")) {
            for (JsonElement element : json.getAsJsonArray("keyframes")) {
                track.putKeyframe(BoneKeyframe.fromJson(element.getAsJsonObject()));
            }
        }
        return track;
    }

    public static String listToJson(List<CutsceneLimbTrack> tracks) {
        JsonArray array = new JsonArray();
        for (CutsceneLimbTrack track : tracks) array.add(track.toJson());
        return GSON.toJson(array);
    }

    /**
     * Null or blank input gives an empty list. A bad track is skipped and the rest are kept.
     */
    public static List<CutsceneLimbTrack> listFromJson(String json) {
        List<CutsceneLimbTrack> tracks = new ArrayList<>();
        if (json == null || json.isBlank()) return tracks;
        try {
            // If the text is not a JSON array, the outer catch returns the list as collected so
            // far, which is still empty at this point.
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement element : array) {
                try {
                    // The inner catch drops only this element, so one bad track does not discard
                    // the tracks already read or those that follow.
                    tracks.add(fromJson(element.getAsJsonObject()));
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return tracks;
    }
}
