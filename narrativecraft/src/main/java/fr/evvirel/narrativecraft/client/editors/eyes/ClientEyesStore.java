/*
 * Holds per-entity eye looks in three layers, and get answers with the one in effect: a running
 * transition first, then a transient entry, then a persistent one, with disabled configs reported
 * as null. Snapshots replace the transient layer wholesale but merge into the persistent one.
 * transitionTo blends from whatever get returns now toward a new persistent look over a number of
 * world ticks.
 */
package fr.evvirel.narrativecraft.client.editors.eyes;

import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;
import fr.evvirel.narrativecraft.narrative.eyes.EyesSnapshot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * Client-side store of currently-active eye overrides, keyed by entity id. Transient entries take
 * precedence over persistent ones, and a running transition takes precedence over both.
 */
public final class ClientEyesStore {

    private static final Map<Integer, EyesConfig> TRANSIENT = new HashMap<>();
    private static final Map<Integer, EyesConfig> PERSISTENT = new HashMap<>();
    private static final Map<Integer, Transition> TRANSITIONS = new HashMap<>();

    /**
     * startTick is the world game time when the blend began; stored transitions always have a
     * positive durationTicks.
     */
    private record Transition(EyesConfig from, EyesConfig to, long startTick, int durationTicks) {}

    private ClientEyesStore() {}

    /** Start smoothly blending the actor's eyes from their current look to {@code target}. */
    public static void transitionTo(int entityId, EyesConfig target, int durationTicks) {
        // Reading through get means a transition started mid-blend begins from the current
        // interpolated look, so retargeting does not jump.
        EyesConfig from = get(entityId);
        if (from == null) from = EyesConfig.DISABLED;
        // The target becomes the persistent look and the transient override is dropped, so once
        // the blend ends get falls through to the target.
        PERSISTENT.put(entityId, target);
        TRANSIENT.remove(entityId);
        if (durationTicks <= 0 || !target.isEnabled()) {
            TRANSITIONS.remove(entityId);
            return;
        }
        // Without a loaded world the start tick is 0.
        long now = Minecraft.m_91087_().f_91073_ != null ? Minecraft.m_91087_().f_91073_.m_46467_() : 0;
        TRANSITIONS.put(entityId, new Transition(from, target, now, durationTicks));
    }

    private static EyesConfig interpolate(EyesConfig from, EyesConfig to, float t) {
        // Smoothstep eases in and out: at t = 0.25 it gives 0.0625 * 2.5 = 0.15625.
        float eased = t * t * (3.0f - 2.0f * t); // smoothstep
        // Built on the target, so any field not blended here already takes the target's value. The
        // pose moves from the old pose toward the new one by the eased weight, or by 0 when they
        // match.
        return to.toBuilder()
                .pupilOffset(lerp(from.getPupilX(), to.getPupilX(), eased), lerp(from.getPupilY(), to.getPupilY(), eased))
                .pupil(lerp(from.getPupilW(), to.getPupilW(), eased), lerp(from.getPupilH(), to.getPupilH(), eased))
                .parts(lerp(from.getBrowY(), to.getBrowY(), eased), lerp(from.getLidUpper(), to.getLidUpper(), eased), lerp(from.getLidLower(), to.getLidLower(), eased))
                .browRotation(lerp(from.getBrowRot(), to.getBrowRot(), eased))
                .pose(from.getPose())
                .poseBlend(to.getPose(), from.getPose().equals(to.getPose()) ? 0f : eased)
                .build();
    }

    private static float lerp(float start, float end, float t) {
        return start + (end - start) * t;
    }

    public static void apply(EyesSnapshot snapshot) {
        // A snapshot replaces the whole transient layer, so entities missing from it lose their
        // transient override.
        TRANSIENT.clear();
        for (EyesSnapshot.Entry entry : snapshot.getEntries()) {
            TRANSIENT.put(entry.entityId(), entry.config());
        }
    }

    public static void putPersistent(int entityId, EyesConfig config) {
        if (config == null || !config.isEnabled()) {
            PERSISTENT.remove(entityId);
        } else {
            PERSISTENT.put(entityId, config);
        }
    }

    public static void applyPersistent(EyesSnapshot snapshot) {
        // Unlike apply, only entities listed in the snapshot change; a null or disabled config
        // removes that entity's entry.
        for (EyesSnapshot.Entry entry : snapshot.getEntries()) {
            if (entry.config() == null || !entry.config().isEnabled()) {
                PERSISTENT.remove(entry.entityId());
            } else {
                PERSISTENT.put(entry.entityId(), entry.config());
            }
        }
    }

    public static void clear() {
        TRANSIENT.clear();
        // Only the transient layer is cleared here; persistent looks and running transitions stay.
        EyesRenderLayer.clearEpicFightEyes();
    }

    public static void clearPersistent() {
        PERSISTENT.clear();
    }

    public static boolean isEmpty() {
        // Running transitions are not counted.
        return TRANSIENT.isEmpty() && PERSISTENT.isEmpty();
    }

    public static EyesConfig get(int entityId) {
        Transition transition = TRANSITIONS.get(entityId);
        if (transition != null) {
            var mc = Minecraft.m_91087_();
            // Elapsed is the ticks since the start plus the client's m_91296_ value. With no
            // world, elapsed equals the duration, so the blend ends at once. Example: duration 20
            // and 5 ticks in gives t = 0.25.
            float elapsed = mc.f_91073_ != null ? (mc.f_91073_.m_46467_() - transition.startTick) + mc.m_91296_() : transition.durationTicks;
            float t = transition.durationTicks <= 0 ? 1f : Math.min(1f, elapsed / transition.durationTicks);
            if (t < 1f) return interpolate(transition.from, transition.to, t);
            // A finished transition is dropped, and the layered lookup below takes over.
            TRANSITIONS.remove(entityId);
        }
        EyesConfig config = TRANSIENT.get(entityId);
        if (config == null) config = PERSISTENT.get(entityId);
        return config != null && config.isEnabled() ? config : null;
    }
}
