/*
 * Keeps the latest per-entity rotation and scale received as JSON, plus the set before it, so
 * `transformFor` can blend between them. Each `apply` call moves the current map into the previous
 * one before parsing and records the game time of that call. `transformFor` uses that time to
 * interpolate only within the same tick. Position values of stored transforms are always zero.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.gizmo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public final class ClientEntityTransformStore {

    private static final Map<Integer, BoneTransform> CURRENT = new HashMap<>();
    private static final Map<Integer, BoneTransform> PREVIOUS = new HashMap<>();

    /**
     * Starts at `Long.MIN_VALUE`, which `gameTime` also returns when no level is loaded, so the
     * two compare equal in that case.
     */
    private static long lastApplyGameTime = Long.MIN_VALUE;

    private ClientEntityTransformStore() {
    }

    private static long gameTime() {
        return Minecraft.m_91087_().f_91073_ == null
                ? Long.MIN_VALUE
                : Minecraft.m_91087_().f_91073_.m_46467_();
    }

    public static void apply(String json) {
        // Copying `CURRENT` into `PREVIOUS` before clearing gives each entity its last value as
        // the start of the next blend.
        PREVIOUS.clear();
        PREVIOUS.putAll(CURRENT);
        CURRENT.clear();
        if (json != null && !json.isBlank()) {
            try {
                JsonArray array = JsonParser.parseString(json).getAsJsonArray();
                for (JsonElement el : array) {
                    JsonObject obj = el.getAsJsonObject();
                    // A missing "e" throws and ends parsing; entries already put stay. Rotation
                    // defaults to 0 and scale to 1, so an object holding only "e" gives an
                    // unrotated, unscaled transform.
                    int id = obj.get("e").getAsInt();
                    CURRENT.put(id, new BoneTransform(
                            getFloat(obj, "rx", 0), getFloat(obj, "ry", 0), getFloat(obj, "rz", 0),
                            0, 0, 0,
                            getFloat(obj, "sx", 1), getFloat(obj, "sy", 1), getFloat(obj, "sz", 1)));
                }
            } catch (Exception ignored) {
            }
        }
        lastApplyGameTime = gameTime();
    }


    public static void clear() {
        CURRENT.clear();
        PREVIOUS.clear();
    }

    private static float getFloat(JsonObject obj, String key, float def) {
        return obj.has(key) ? obj.get(key).getAsFloat() : def;
    }

    public static BoneTransform transformFor(Entity entity) {
        if (entity == null) return null;
        BoneTransform current = CURRENT.get(entity.m_19879_());
        if (current == null) return null;
        BoneTransform previous = PREVIOUS.get(entity.m_19879_());
        // An entity with no earlier value gets the current one without blending.
        if (previous == null) return current;
        // Interpolate with the partial tick only during the tick the data arrived in
        boolean fresh = gameTime() == lastApplyGameTime;
        // Outside the arrival tick, t is 1. Inside it, a partial tick of 0.25 passes 0.25 to
        // `BoneTransform.lerp`, with the value clamped to 0..1.
        float t = fresh ? Mth.m_14036_(Minecraft.m_91087_().m_91296_(), 0f, 1f) : 1f;
        return BoneTransform.lerp(previous, current, t);
    }
}
