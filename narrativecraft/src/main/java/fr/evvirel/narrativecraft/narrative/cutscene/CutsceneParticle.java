/*
 * Describes one particle emitter in a cutscene: a particle type at a position, a start tick, an
 * end tick, a Mode deciding when it is active, count, spread and speed settings, and transform
 * keyframes kept sorted by tick. isActiveAt combines the start tick with the mode and takes the
 * cutscene's end tick to resolve an end of UNTIL_END in TIMED mode. Unlike CutsceneItemDisplay,
 * the type, position and emission settings can change after construction. The constructor fills
 * default settings, and fromJson then overwrites them from whichever keys are present.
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

public class CutsceneParticle implements ITransformTrack {

    /**
     * ONESHOT is active only at the start tick, TIMED from start through an end tick, and CONSTANT
     * from start on with no end.
     */
    public enum Mode {
        ONESHOT,
        TIMED,
        CONSTANT;
    }

    /**
     * Sentinel end tick; in TIMED mode it makes the cutscene's own end tick the bound.
     */
    public static final int UNTIL_END = -1;

    private static final Gson GSON = new Gson();

    private final UUID id;

    private String particleType;
    private double x, y, z;

    private int startTick;

    /**
     * Only consulted in TIMED mode; ONESHOT and CONSTANT ignore it.
     */
    private int endTick;

    private Mode mode;
    private int count;
    private float spread;
    private float speed;

    private final List<BoneKeyframe> transformKeyframes;

    /**
     * New particles start as TIMED with no end, 5 particles, spread 0.2 and speed 0.02.
     */
    public CutsceneParticle(UUID id, String particleType, double x, double y, double z, int startTick) {
        this.transformKeyframes = new ArrayList<>();
        this.id = id;
        this.particleType = particleType;
        this.x = x;
        this.y = y;
        this.z = z;
        this.startTick = startTick;
        this.endTick = UNTIL_END;
        this.mode = Mode.TIMED;
        this.count = 5;
        this.spread = 0.2f;
        this.speed = 0.02f;
    }

    public UUID getId() {
        return id;
    }

    public String getParticleType() {
        return particleType;
    }

    public void setParticleType(String particleType) {
        this.particleType = particleType;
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

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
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

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // Clamps to at least 1, so setCount(0) or a negative value stores 1.
        this.count = Math.max(1, count);
    }

    public float getSpread() {
        return spread;
    }

    public void setSpread(float spread) {
        // Negative spread is clamped to 0; speed has no such clamp.
        this.spread = Math.max(0f, spread);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * With start 10 and end 20 in TIMED mode, ticks 10 through 20 are active, so the end is
     * inclusive here, unlike CutsceneItemDisplay. With end UNTIL_END and a cutscene end of 100,
     * ticks 10 through 100 count. ONESHOT is active only at tick 10, and CONSTANT at every tick
     * from 10 on.
     */
    public boolean isActiveAt(int tick, int cutsceneEndTick) {
        if (tick < startTick) return false;
        boolean active = switch (mode) {
            case ONESHOT -> tick == startTick;
            case TIMED -> endTick == UNTIL_END ? tick <= cutsceneEndTick : tick <= endTick;
            case CONSTANT -> true;
        };
        return active;
    }

    public List<BoneKeyframe> getTransformKeyframes() {
        return transformKeyframes;
    }

    @Override
    public void putTransformKeyframe(BoneKeyframe keyframe) {
        // Removing any keyframe at the same tick before adding keeps one keyframe per tick, and
        // the sort keeps ascending order.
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
        for (BoneKeyframe k : transformKeyframes) {
            if (k.getTick() == tick) return k;
        }
        return null;
    }

    @Override
    public BoneTransform sampleTransformAt(float tick) {
        // The float tick allows sampling between whole ticks; blending is left to
        // TransformSampler.
        return TransformSampler.sample(transformKeyframes, tick);
    }

    @Override
    public String transformLabel() {
        return particleType;
    }


    /**
     * Every setting is written, including end as -1 for UNTIL_END; the transform array is omitted
     * when empty.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString());
        json.addProperty("type", particleType);
        json.addProperty("x", x);
        json.addProperty("y", y);
        json.addProperty("z", z);
        json.addProperty("start", startTick);
        json.addProperty("end", endTick);
        json.addProperty("mode", mode.name());
        json.addProperty("count", count);
        json.addProperty("spread", spread);
        json.addProperty("speed", speed);
        if (!transformKeyframes.isEmpty()) {
            JsonArray tArr = new JsonArray();
            for (BoneKeyframe k : transformKeyframes) tArr.add(k.toJson());
            json.add("transform", tArr);
        }
        return json;
    }

    public static CutsceneParticle fromJson(JsonObject json) {
        CutsceneParticle particle = new CutsceneParticle(
                UUID.fromString(json.get("id").getAsString()),
                json.get("type").getAsString(),
                json.get("x").getAsDouble(),
                json.get("y").getAsDouble(),
                json.get("z").getAsDouble(),
                json.get("start").getAsInt()
        );
        // Assigned after construction because the constructor always sets UNTIL_END; a missing key
        // keeps that value.
        particle.endTick = json.has("end") ? json.get("end").getAsInt() : UNTIL_END;

        if (json.has("mode")) {
            try {
                // An unknown mode name is ignored, leaving the TIMED default.
                particle.mode = Mode.valueOf(json.get("mode").getAsString());
            } catch (IllegalArgumentException ignored) {}
        }
        // These assignments bypass the setters, so a stored count of 0 or a negative spread is
        // kept as read rather than clamped.
        if (json.has("count")) particle.count = json.get("count").getAsInt();
        if (json.has("spread")) particle.spread = json.get("spread").getAsFloat();
        if (json.has("speed")) particle.speed = json.get("speed").getAsFloat();

        // Keyframes pass through putTransformKeyframe, so duplicates at one tick collapse to the
        // last one read and the list ends sorted.
        if (json.has("transform")) {
            for (JsonElement kEl : json.getAsJsonArray("transform")) {
                particle.putTransformKeyframe(BoneKeyframe.fromJson(kEl.getAsJsonObject()));
            }
        }
        return particle;
    }

    public static String listToJson(List<CutsceneParticle> particles) {
        JsonArray array = new JsonArray();
        for (CutsceneParticle p : particles) {
            array.add(p.toJson());
        }
        return GSON.toJson(array);
    }

    public static List<CutsceneParticle> listFromJson(String json) {
        List<CutsceneParticle> list = new ArrayList<>();
        // Null or blank input yields an empty list; a non-array text is caught by the outer
        // handler and also returns it empty.
        if (json == null || json.isBlank()) return list;
        try {
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement el : array) {
                // Each element is parsed separately, so a malformed particle is skipped and the
                // rest still load.
                try {
                    list.add(fromJson(el.getAsJsonObject()));
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return list;
    }
}
