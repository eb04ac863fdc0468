/*
 * Holds one item display placed at a fixed position in a cutscene, shown from a start tick until
 * an end tick or the cutscene's end, with an optional list of transform keyframes. The keyframe
 * methods implement ITransformTrack: putTransformKeyframe keeps the list sorted with one keyframe
 * per tick, and sampleTransformAt hands that sorted list to TransformSampler. toJson and fromJson
 * convert a single display to and from a JSON object. listToJson and listFromJson apply them to a
 * JSON array string, and listFromJson skips entries that fail to parse.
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

public class CutsceneItemDisplay implements ITransformTrack {

    /**
     * Sentinel end tick meaning no upper bound; isActiveAt treats it as active for every tick from
     * the start on.
     */
    public static final int UNTIL_END = -1;

    private static final Gson GSON = new Gson();

    private final UUID id;
    private final String itemId;

    private final double x, y, z;
    private final int startTick;

    /**
     * The only non-final scalar field, changed through setEndTick, and it may hold UNTIL_END.
     */
    private int endTick;

    /**
     * getTransformKeyframes returns this list itself, so changes made through it bypass the
     * sorting and per-tick replacement done in putTransformKeyframe.
     */
    private final List<BoneKeyframe> transformKeyframes;


    public CutsceneItemDisplay(UUID id, String itemId, double x, double y, double z, int startTick, int endTick) {
        this.transformKeyframes = new ArrayList<>();
        this.id = id;
        this.itemId = itemId;
        this.x = x;
        this.y = y;
        this.z = z;
        this.startTick = startTick;
        this.endTick = endTick;
    }

    public UUID getId() {
        return id;
    }

    public String getItemId() {
        return itemId;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getStartTick() {
        return startTick;
    }

    public int getEndTick() {
        return endTick;
    }

    public void setEndTick(int endTick) {
        this.endTick = endTick;
    }

    /**
     * Start is inclusive and end exclusive: with start 10 and end 20, ticks 10 through 19 are
     * active and tick 20 is not; with end UNTIL_END, every tick from 10 on is active.
     */
    public boolean isActiveAt(int tick) {
        if (tick < startTick) return false;
        return endTick == UNTIL_END || tick < endTick;
    }

    public List<BoneKeyframe> getTransformKeyframes() {
        return transformKeyframes;
    }

    public boolean hasTransformAnimation() {
        return !transformKeyframes.isEmpty();
    }

    @Override
    public void putTransformKeyframe(BoneKeyframe keyframe) {
        // Removing before adding keeps at most one keyframe per tick, so putting a keyframe at
        // tick 5 when one already sits there replaces it; the sort then restores ascending order.
        transformKeyframes.removeIf(k -> k.getTick() == keyframe.getTick());
        transformKeyframes.add(keyframe);
        transformKeyframes.sort(Comparator.comparingInt(BoneKeyframe::getTick));
    }

    @Override
    public void removeTransformKeyframeAt(int tick) {
        // Removes every keyframe at this tick and does nothing if none matches.
        transformKeyframes.removeIf(k -> k.getTick() == tick);
    }

    @Override
    public BoneKeyframe getTransformKeyframeAt(int tick) {
        // Linear scan that returns the first keyframe at exactly this tick, or null when there is
        // none.
        for (BoneKeyframe k : transformKeyframes) {
            if (k.getTick() == tick) return k;
        }
        return null;
    }

    @Override
    public BoneTransform sampleTransformAt(float tick) {
        // The float tick lets callers sample between whole ticks; how values are blended is left
        // to TransformSampler.
        return TransformSampler.sample(transformKeyframes, tick);
    }

    @Override
    public String transformLabel() {
        return itemId;
    }


    /**
     * end is written even when it is UNTIL_END, so -1 is stored as is; the transform array is left
     * out when there are no keyframes.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString());
        json.addProperty("item", itemId);
        json.addProperty("x", x);
        json.addProperty("y", y);
        json.addProperty("z", z);
        json.addProperty("start", startTick);
        json.addProperty("end", endTick);
        if (!transformKeyframes.isEmpty()) {
            JsonArray tArr = new JsonArray();
            for (BoneKeyframe k : transformKeyframes) tArr.add(k.toJson());
            json.add("transform", tArr);
        }
        return json;
    }

    /**
     * id, item, x, y, z and start are required, and a missing key or a malformed UUID throws. end
     * defaults to UNTIL_END; keyframes go through putTransformKeyframe, so duplicates at one tick
     * collapse to the last one read and the list ends up sorted.
     */
    public static CutsceneItemDisplay fromJson(JsonObject json) {
        CutsceneItemDisplay d = new CutsceneItemDisplay(
                UUID.fromString(json.get("id").getAsString()),
                json.get("item").getAsString(),
                json.get("x").getAsDouble(),
                json.get("y").getAsDouble(),
                json.get("z").getAsDouble(),
                json.get("start").getAsInt(),
                json.has("end") ? json.get("end").getAsInt() : UNTIL_END
        );
        if (json.has("transform")) {
            for (JsonElement kEl : json.getAsJsonArray("transform")) {
                d.putTransformKeyframe(BoneKeyframe.fromJson(kEl.getAsJsonObject()));
            }
        }
        return d;
    }

    public static String listToJson(List<CutsceneItemDisplay> displays) {
        JsonArray array = new JsonArray();
        for (CutsceneItemDisplay d : displays) {
            array.add(d.toJson());
        }
        return GSON.toJson(array);
    }

    public static List<CutsceneItemDisplay> listFromJson(String json) {
        List<CutsceneItemDisplay> list = new ArrayList<>();
        // Null or blank input yields an empty list instead of an error.
        if (json == null || json.isBlank()) return list;
        try {
            // Text that is not a JSON array is caught by the outer handler, which returns the list
            // still empty.
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement el : array) {
                // Each element is parsed on its own, so one malformed entry is dropped while the
                // rest still load.
                try {
                    list.add(fromJson(el.getAsJsonObject()));
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return list;
    }
}
