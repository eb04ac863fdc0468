package fr.evvirel.narrativecraft.client.editors.eyes;

import java.util.HashMap;
import java.util.Map;

/**
 * Smooths eye look-at angles per character across frames so the eyes drift toward
 * the target instead of snapping. Each call moves a fixed fraction of the way
 * toward the target: lower feels lazy, higher feels alert.
 */
public final class EyeLookState {

    /** Per-call blend toward the target. */
    private static final float SMOOTH = 0.35f;

    private static final class State {
        float yaw;
        float pitch;
        boolean seeded;
    }

    /**
     * Entries are keyed by entity id and live until clear(); nothing removes a single entity.
     */
    private static final Map<Integer, State> STATES = new HashMap<>();

    private EyeLookState() {
    }

    /**
     * Smooths {@code targetYaw}/{@code targetPitch} (degrees) for {@code entityId}
     * and returns the smoothed angles as {@code [yaw, pitch]}. The first call seeds
     * the state at the target so there is no slide-in on a fresh eye.
     */
    public static float[] smooth(int entityId, float targetYaw, float targetPitch) {
        State s = STATES.computeIfAbsent(entityId, id -> new State());
        if (!s.seeded) {
            s.yaw = targetYaw;
            s.pitch = targetPitch;
            s.seeded = true;
        } else {
            // Each call closes 35% of the remaining gap: from 0 toward 10 gives 3.5, then 5.775.
            // The rate is per call, so convergence follows how often smooth runs.
            s.yaw += (targetYaw - s.yaw) * SMOOTH;
            s.pitch += (targetPitch - s.pitch) * SMOOTH;
        }
        return new float[]{s.yaw, s.pitch};
    }

    public static void clear() {
        STATES.clear();
    }
}
