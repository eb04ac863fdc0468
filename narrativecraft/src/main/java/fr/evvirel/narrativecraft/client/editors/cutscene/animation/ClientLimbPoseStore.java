package fr.evvirel.narrativecraft.client.editors.cutscene.animation;

import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneType;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.LimbPoseSnapshot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

/**
 * Per-entity pose overrides in two layers: a current layer replaced by every apply, and a
 * persistent layer merged until cleared. Scales use the same two layers.
 */
public final class ClientLimbPoseStore {

    private ClientLimbPoseStore() {}

    private static final Map<Integer, Map<BoneType, BoneTransform>> POSES = new HashMap<>();
    /** Poses active before the last apply, for fractional interpolation. */
    private static final Map<Integer, Map<BoneType, BoneTransform>> POSES_PREV = new HashMap<>();
    private static final Map<Integer, Map<BoneType, BoneTransform>> PERSISTENT = new HashMap<>();
    private static final Map<Integer, Float> SCALES = new HashMap<>();
    private static final Map<Integer, Float> SCALES_PERSISTENT = new HashMap<>();
    /** Game tick at which the current pose was last applied; {@code Long.MIN_VALUE} = never. */
    private static long lastApplyGameTime = Long.MIN_VALUE;

    private static long gameTime() {
        return Minecraft.m_91087_().f_91073_ == null
                ? Long.MIN_VALUE
                : Minecraft.m_91087_().f_91073_.m_46467_();
    }

    /** Replaces the current poses, keeping the previous ones in {@link #POSES_PREV} for blending in {@code getPoses}. */
    public static void apply(LimbPoseSnapshot snapshot) {
        POSES_PREV.clear();
        // Snapshot of the poses about to be replaced, which getPoses blends from.
        for (var e : POSES.entrySet()) POSES_PREV.put(e.getKey(), new HashMap<>(e.getValue()));
        POSES.clear();
        for (LimbPoseSnapshot.Entry entry : snapshot.getEntries()) {
            POSES.computeIfAbsent(entry.entityId(), k -> new HashMap<>()).put(entry.bone(), entry.transform());
        }
        SCALES.clear();
        SCALES.putAll(snapshot.getScales());
        // Stamps the tick so getPoses blends only during the tick this snapshot arrived.
        lastApplyGameTime = gameTime();
    }

    /** Merges poses that stay in place until {@link #clearPersistent()}. */
    public static void applyPersistent(LimbPoseSnapshot snapshot) {
        Map<Integer, Map<BoneType, BoneTransform>> groupedPersistent = new HashMap<>();
        for (LimbPoseSnapshot.Entry entry : snapshot.getEntries()) {
            groupedPersistent.computeIfAbsent(entry.entityId(), k -> new HashMap<>())
                    .put(entry.bone(), entry.transform());
        }
        // Replaces whole per-entity maps. An entity in the snapshot loses persistent bones the
        // snapshot omits, while entities not in it are kept.
        PERSISTENT.putAll(groupedPersistent);
        SCALES_PERSISTENT.putAll(snapshot.getScales());
    }

    /**
     * Clears only the current layer. POSES_PREV stays until the next apply overwrites it.
     */
    public static void clear() {
        POSES.clear();
        SCALES.clear();
    }

    public static void clearPersistent() {
        PERSISTENT.clear();
        SCALES_PERSISTENT.clear();
    }

    public static boolean isEmpty() {
        return POSES.isEmpty() && PERSISTENT.isEmpty();
    }

    public static boolean isEmptyScales() {
        return SCALES.isEmpty() && SCALES_PERSISTENT.isEmpty();
    }

    public static float getScale(int entityId) {
        Float s = SCALES.get(entityId);
        if (s == null) s = SCALES_PERSISTENT.get(entityId);
        // A current scale wins over a persistent one, and 1 applies when neither is set.
        return s == null ? 1f : s;
    }

    /**
     * Pose override for entityId: the persistent poses, overlaid by the current poses.
     *
     * <p>While the current poses were applied on this game tick, each bone is blended from
     * its previous pose by the client's partial tick; otherwise the current pose is used as is.
     */
    public static Map<BoneType, BoneTransform> getPoses(int entityId) {
        Map<BoneType, BoneTransform> persistent = PERSISTENT.get(entityId);
        Map<BoneType, BoneTransform> current = POSES.get(entityId);
        if (persistent == null && current == null) return null;
        Map<BoneType, BoneTransform> out = new HashMap<>();
        if (persistent != null) out.putAll(persistent);
        if (current != null) {
            // Blending happens only on the tick of the last apply. On later ticks tickDelta is 1
            // and the current pose is used.
            boolean fresh = gameTime() == lastApplyGameTime;
            float tickDelta = fresh
                    ? Mth.m_14036_(Minecraft.m_91087_().m_91296_(), 0f, 1f)
                    : 1f;
            Map<BoneType, BoneTransform> prev = POSES_PREV.get(entityId);
            for (var e : current.entrySet()) {
                BoneTransform t = e.getValue();
                BoneTransform p = (prev == null) ? null : prev.get(e.getKey());
                // Bones with no previous pose jump straight to the current one. Current bones
                // overlay persistent bones of the same type.
                out.put(e.getKey(), p == null ? t : BoneTransform.lerp(p, t, tickDelta));
            }
        }
        // null, never an empty map, means the entity has no override.
        return out.isEmpty() ? null : out;
    }

}
