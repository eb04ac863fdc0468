/*
 * Tracks blink timing per entity id against a time value supplied by the caller. The first call
 * for an entity schedules its first blink 40 to 150 units ahead. Each blink lasts four units and,
 * when it ends, schedules the next blink after a new random gap.
 */
package fr.evvirel.narrativecraft.client.editors.eyes;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives automatic eyelid blinking per entity, with a random gap between blinks. The amount rises
 * linearly from 0 to 1 and back to 0 over one blink.
 */
public final class EyeBlinkState {

    private static final double BLINK_TICKS = 4.0;
    private static final double MIN_GAP = 40.0;
    private static final double MAX_GAP = 150.0;

    private static final class State {
        boolean seeded, closing;
        double nextStart, startTime;
    }

    private static final Map<Integer, State> STATES = new HashMap<>();

    private EyeBlinkState() {}

    public static float amount(int entityId, double time) {
        State state = STATES.computeIfAbsent(entityId, id -> new State());
        if (!state.seeded) {
            state.seeded = true;
            state.nextStart = time + gap();
        }
        if (!state.closing && time >= state.nextStart) {
            state.closing = true;
            state.startTime = time;
        }
        if (state.closing) {
            double dt = time - state.startTime;
            if (dt >= BLINK_TICKS) {
                state.closing = false;
                state.nextStart = time + gap();
                // The blink ends on the first call at or past four units, and the next start is
                // drawn from this call's time.
                return 0f;
            }
            double half = BLINK_TICKS / 2.0;
            // Triangle shape over four units: dt 1 gives 0.5, dt 2 gives 1, and dt 3 gives 0.5.
            double alpha = dt < half ? dt / half : (BLINK_TICKS - dt) / half;
            return (float) Math.max(0, Math.min(1, alpha));
        }
        return 0f;
    }

    private static double gap() {
        return MIN_GAP + Math.random() * (MAX_GAP - MIN_GAP);
    }

    public static void clear() {
        STATES.clear();
    }
}
