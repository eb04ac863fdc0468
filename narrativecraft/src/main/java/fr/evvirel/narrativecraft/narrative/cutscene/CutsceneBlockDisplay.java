/*
 * Holds one block shown during a cutscene, with a fixed position, a tick window and an optional
 * list of transform keyframes. The keyframe methods implement ITransformTrack over one list that
 * is kept sorted by tick, with one keyframe per tick, and sampling hands that list to
 * TransformSampler. toJson and fromJson map one display to a JSON object, and listToJson and
 * listFromJson wrap many displays as a JSON array string, skipping entries that fail to parse.
 */
package fr.evvirel.narrativecraft.narrative.cutscene;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneKeyframe;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.ITransformTrack;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.TransformSampler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * A block displayed by a cutscene for a range of ticks, optionally animated by transform keyframes.
 */
public class CutsceneBlockDisplay implements ITransformTrack {

    /** Wildcard end tick: the block stays until the cutscene ends. */
    public static final int UNTIL_END = -1;

    /**
     * Shared Gson instance, used only to turn the built JsonArray into text in listToJson.
     */
    private static final Gson GSON = new Gson();

    private final UUID id;
    private final String blockId;
    private final double x;
    private final double y;
    private final double z;
    private final int startTick;
    /**
     * Not final, so the window can change after creation; UNTIL_END keeps the block for the rest
     * of the cutscene.
     */
    private int endTick;

    /**
     * putTransformKeyframe and fromJson keep this list sorted by ascending tick, with one keyframe
     * per tick.
     */
    private final List<BoneKeyframe> transformKeyframes = new ArrayList<>();

    public CutsceneBlockDisplay(UUID id, String blockId, double x, double y, double z, int startTick, int endTick) {
        this.id = id;
        this.blockId = blockId;
        this.x = x;
        this.y = y;
        this.z = z;
        this.startTick = startTick;
        this.endTick = endTick;
    }

    public UUID getId() { return id; }
    public String getBlockId() { return blockId; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getStartTick() { return startTick; }
    public int getEndTick() { return endTick; }
    public void setEndTick(int endTick) { this.endTick = endTick; }

    /**
     * The window is half-open: with start 20 and end 40, ticks 20 through 39 are active and tick
     * 40 is not. With end UNTIL_END, every tick from 20 on is active.
     */
    public boolean isActiveAt(int tick) {
        return tick >= startTick && (endTick == UNTIL_END || tick < endTick);
    }

    /**
     * Returns the internal list itself, so edits made through it skip the replace-and-sort done by
     * putTransformKeyframe.
     */
    public List<BoneKeyframe> getTransformKeyframes() { return transformKeyframes; }
    public boolean hasTransformAnimation() { return !transformKeyframes.isEmpty(); }

    @Override
    public void putTransformKeyframe(BoneKeyframe keyframe) {
        // Removing any keyframe at the same tick turns a put into an overwrite, and the sort
        // restores tick order: putting ticks 10, 30 and then 20 leaves 10, 20, 30.
        transformKeyframes.removeIf(k -> k.getTick() == keyframe.getTick());
        transformKeyframes.add(keyframe);
        transformKeyframes.sort(Comparator.comparingInt(BoneKeyframe::getTick));
    }

    @Override
    public void removeTransformKeyframeAt(int tick) {
        transformKeyframes.removeIf(k -> k.getTick() == tick);
    }

    @Override
    public BoneKeyframe getTransformKeyframeAt(int tick) {
        // Looks for an exact tick only: with keyframes at 10 and 20, a lookup at 15 returns null.
        for (BoneKeyframe kf : transformKeyframes) {
            if (kf.getTick() == tick) return kf;
        }
        return null;
    }

    /** Interpolated pose at a (fractional) tick. */
    @Override
    public BoneTransform sampleTransformAt(float tick) {
        return TransformSampler.sample(transformKeyframes, tick);
    }

    @Override
    public String transformLabel() {
        return blockId;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString());
        json.addProperty("block", blockId);
        json.addProperty("x", x);
        json.addProperty("y", y);
        json.addProperty("z", z);
        json.addProperty("start", startTick);
        json.addProperty("end", endTick);
        // The transform array is written only when keyframes exist; fromJson reads its absence as
        // no animation.
        if (!transformKeyframes.isEmpty()) {
            JsonArray keyframes = new JsonArray();
            for (BoneKeyframe kf : transformKeyframes) {
                keyframes.add(kf.toJson());
            }
            json.add("transform", keyframes);
        }
        return json;
    }

    public static CutsceneBlockDisplay fromJson(JsonObject json) {
        // Every field except end is required, so a missing or malformed one throws and
        // listFromJson skips that entry. A missing end becomes UNTIL_END.
        CutsceneBlockDisplay display = new CutsceneBlockDisplay(
                UUID.fromString(json.get("id").getAsString()),
                json.get("block").getAsString(),
                json.get("x").getAsDouble(),
                json.get("y").getAsDouble(),
                json.get("z").getAsDouble(),
                json.get("start").getAsInt(),
                json.has("end") ? json.get("end").getAsInt() : UNTIL_END
        );
        if (json.has("transform")) {
            for (JsonElement el : json.getAsJsonArray("transform")) {
                // Loading through putTransformKeyframe sorts the keyframes and keeps only the last
                // one read for a repeated tick.
                display.putTransformKeyframe(BoneKeyframe.fromJson(el.getAsJsonObject()));
            }
        }
        return display;
    }

    public static String listToJson(List<CutsceneBlockDisplay> displays) {
        JsonArray array = new JsonArray();
        for (CutsceneBlockDisplay display : displays) {
            array.add(display.toJson());
        }
        return GSON.toJson(array);
    }

    public static List<CutsceneBlockDisplay> listFromJson(String json) {
        List<CutsceneBlockDisplay> displays = new ArrayList<>();
        // Null or blank input, or text that is not a JSON array, yields an empty list. A single
        // bad element is dropped and the rest are kept.
        if (json == null || json.isBlank()) return displays;
        try {
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement el : array) {
                try {
                    displays.add(fromJson(el.getAsJsonObject()));
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return displays;
    }
}
