/*
 * Holds one entity placed by a cutscene: its type, position, yaw, tick window, noAi flag and an
 * optional list of transform keyframes. The keyframe methods implement ITransformTrack over one
 * list that is kept sorted by tick, with one keyframe per tick, and sampling hands that list to
 * TransformSampler. toJson and fromJson map one entity to a JSON object, and the list helpers wrap
 * many entities as a JSON array string, skipping entries that fail to parse.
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
 * An entity placed by a cutscene for a range of ticks, optionally animated by transform keyframes.
 */
public class CutsceneEntity implements ITransformTrack {

    /** Wildcard end tick: the entity stays until the cutscene ends. */
    public static final int UNTIL_END = -1;

    private static final Gson GSON = new Gson();

    private final UUID id;
    private final String entityType;
    private final double x;
    private final double y;
    private final double z;
    /**
     * Unlike the position, yaw can change after creation; fromJson reads a missing yaw as 0.
     */
    private float yaw;
    private final int startTick;
    private int endTick;
    /**
     * True by default, and fromJson keeps that default when the key is absent.
     */
    private boolean noAi = true;

    private final List<BoneKeyframe> transformKeyframes = new ArrayList<>();

    public CutsceneEntity(UUID id, String entityType, double x, double y, double z, float yaw, int startTick, int endTick) {
        this.id = id;
        this.entityType = entityType;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.startTick = startTick;
        this.endTick = endTick;
    }

    public UUID getId() { return id; }
    public String getEntityType() { return entityType; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public int getStartTick() { return startTick; }
    public int getEndTick() { return endTick; }
    public void setEndTick(int endTick) { this.endTick = endTick; }
    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    /**
     * The window is half-open: start 5 and end 10 cover ticks 5 to 9. With UNTIL_END, every tick
     * from 5 on is active.
     */
    public boolean isActiveAt(int tick) {
        return tick >= startTick && (endTick == UNTIL_END || tick < endTick);
    }

    /**
     * Returns the internal list itself, so edits made through it skip the ordering kept by
     * putTransformKeyframe.
     */
    public List<BoneKeyframe> getTransformKeyframes() { return transformKeyframes; }
    public boolean hasTransformAnimation() { return !transformKeyframes.isEmpty(); }

    @Override
    public void putTransformKeyframe(BoneKeyframe keyframe) {
        // Removing the keyframe already at that tick turns a put into a replace, and the sort
        // keeps tick order: putting 40 into a list holding 0 and 80 gives 0, 40, 80.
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
        // Looks up an exact tick only and returns null for ticks that fall between keyframes.
        for (BoneKeyframe kf : transformKeyframes) {
            if (kf.getTick() == tick) return kf;
        }
        return null;
    }

    @Override
    public BoneTransform sampleTransformAt(float tick) {
        return TransformSampler.sample(transformKeyframes, tick);
    }

    @Override
    public String transformLabel() {
        return entityType;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString());
        json.addProperty("entity", entityType);
        json.addProperty("x", x);
        json.addProperty("y", y);
        json.addProperty("z", z);
        json.addProperty("yaw", yaw);
        json.addProperty("start", startTick);
        // end is always written, including UNTIL_END as -1, so fromJson's default applies only to
        // JSON that lacks the key.
        json.addProperty("end", endTick);
        json.addProperty("noAi", noAi);
        if (!transformKeyframes.isEmpty()) {
            JsonArray keyframes = new JsonArray();
            for (BoneKeyframe kf : transformKeyframes) {
                keyframes.add(kf.toJson());
            }
            json.add("transform", keyframes);
        }
        return json;
    }

    public static CutsceneEntity fromJson(JsonObject json) {
        // id, entity, x, y, z and start are required; a missing or malformed one throws, and
        // listFromJson skips that entry.
        CutsceneEntity entity = new CutsceneEntity(
                UUID.fromString(json.get("id").getAsString()),
                json.get("entity").getAsString(),
                json.get("x").getAsDouble(),
                json.get("y").getAsDouble(),
                json.get("z").getAsDouble(),
                json.has("yaw") ? json.get("yaw").getAsFloat() : 0f,
                json.get("start").getAsInt(),
                json.has("end") ? json.get("end").getAsInt() : UNTIL_END
        );
        if (json.has("noAi")) {
            entity.noAi = json.get("noAi").getAsBoolean();
        }
        if (json.has("transform")) {
            for (JsonElement el : json.getAsJsonArray("transform")) {
                // Loading through putTransformKeyframe sorts the keyframes and keeps only the last
                // one read for a repeated tick.
                entity.putTransformKeyframe(BoneKeyframe.fromJson(el.getAsJsonObject()));
            }
        }
        return entity;
    }

    public static String listToJson(List<CutsceneEntity> entities) {
        JsonArray array = new JsonArray();
        for (CutsceneEntity entity : entities) {
            array.add(entity.toJson());
        }
        return GSON.toJson(array);
    }

    public static List<CutsceneEntity> listFromJson(String json) {
        List<CutsceneEntity> entities = new ArrayList<>();
        // Null or blank input, or a failure to parse the top-level array, gives an empty list. A
        // single bad element is dropped and the rest are kept.
        if (json == null || json.isBlank()) return entities;
        try {
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement el : array) {
                try {
                    entities.add(fromJson(el.getAsJsonObject()));
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return entities;
    }
}
