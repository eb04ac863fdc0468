/*
 * A process-wide game clock that can run slower than wall time: game time advances at wall time
 * multiplied by the scale, and each scale change rebases so game time stays continuous. While the
 * clock is engaged below full speed, grantServerTick lets a server tick pass only once a whole
 * tick of game time has built up, and counts granted and denied ticks. Heartbeats must keep
 * arriving, or any reading call that checks staleness drops back to full speed. All state is
 * static and read or written only under LOCK.
 */
package fr.evvirel.narrativecraft.editors.cutscene;

public final class RenderClock {

    /**
     * 1,000,000,000 / 20 = 50,000,000 ns, one tick at 20 ticks per second.
     */
    private static final long SERVER_TICK_NANOS = 1_000_000_000L / 20;
    // after this wall-time without a heartbeat the clock returns to full speed
    private static final long HEARTBEAT_TIMEOUT_NANOS = 20_000_000_000L;
    // Do not let a burst of lost ticks catch up all at once
    private static final long SERVER_CATCHUP_NANOS = 500_000_000L;

    /**
     * Scales at or above this count as full speed: isEngaged reports false and every server tick
     * is granted.
     */
    private static final float FULL_SPEED = 0.999F;
    /**
     * Lower clamp, so game time always keeps advancing.
     */
    private static final float MIN_SCALE = 0.02F;
    private static final Object LOCK = new Object();

    private static float scale = 1.0F;
    private static boolean engaged;
    private static long baseWallNanos = System.nanoTime();
    private static long baseGameNanos = 0L;
    private static long serverTickCursor;
    private static long heartbeatNanos;
    private static long grantedTicks;
    private static long deniedTicks;

    private RenderClock() {}

    /**
     * Derived from the base pair on every call, so no background thread is needed.
     */
    public static long gameNanos() {
        synchronized (LOCK) {
            return gameNanosAt(System.nanoTime());
        }
    }

    public static float getScale() {
        synchronized (LOCK) {
            long now = System.nanoTime();
            releaseIfStale(now);
            return scale;
        }
    }

    public static boolean isEngaged() {
        synchronized (LOCK) {
            long now = System.nanoTime();
            releaseIfStale(now);
            return engaged && scale < FULL_SPEED;
        }
    }

    public static void heartbeat() {
        synchronized (LOCK) {
            heartbeatNanos = System.nanoTime();
        }
    }

    /**
     * Rebases first, so the game time reached so far is kept, then restarts the tick cursor and
     * both counters from that point.
     */
    public static void engage(float initialScale) {
        synchronized (LOCK) {
            long now = System.nanoTime();
            rebase(now, clampScale(initialScale));
            engaged = true;
            heartbeatNanos = now;
            serverTickCursor = baseGameNanos;
            grantedTicks = 0L;
            deniedTicks = 0L;
        }
    }


    /**
     * Unlike engage, this does nothing when the clock is already engaged and never resets the
     * granted or denied counters.
     */
    public static void ensureEngaged(float fallbackScale) {
        synchronized (LOCK) {
            if (engaged) return;
            long now = System.nanoTime();
            rebase(now, clampScale(fallbackScale));
            engaged = true;
            heartbeatNanos = now;
            serverTickCursor = baseGameNanos;
        }
    }

    public static long getGrantedTicks() {
        synchronized (LOCK) {
            return grantedTicks;
        }
    }

    public static long getDeniedTicks() {
        synchronized (LOCK) {
            return deniedTicks;
        }
    }

    /**
     * Rebasing at scale 1 before clearing engaged keeps game time continuous across the switch
     * back to full speed.
     */
    public static void release() {
        synchronized (LOCK) {
            rebase(System.nanoTime(), 1.0F);
            engaged = false;
        }
    }

    public static void setScale(float value) {
        synchronized (LOCK) {
            if (!engaged) return;
            float next = clampScale(value);
            // Changes below 0.004 are ignored, so small jitters do not trigger a rebase.
            if (Math.abs(next - scale) < 0.004F) return;
            rebase(System.nanoTime(), next);
        }
    }

    /**
     * Example: at scale 0.5, 100 ms of wall time adds 50 ms of game time, so one call grants a
     * tick and moves the cursor on by 50 ms, while calls before that point are denied.
     */
    public static boolean grantServerTick() {
        synchronized (LOCK) {
            long now = System.nanoTime();
            releaseIfStale(now);
            if (!engaged || scale >= FULL_SPEED) return true;

            long game = gameNanosAt(now);
            if (game - serverTickCursor >= SERVER_TICK_NANOS) {
                serverTickCursor += SERVER_TICK_NANOS;
                // When the game clock is still more than 500 ms past the cursor after one step,
                // the cursor jumps to the current game time and the backlog is dropped rather than
                // granted tick by tick.
                if (game - serverTickCursor > SERVER_CATCHUP_NANOS) {
                    serverTickCursor = game;
                }
                grantedTicks++;
                return true;
            }
            deniedTicks++;
            return false;
        }
    }

    private static long gameNanosAt(long wallNanos) {
        // Example: base 1,000 ns, scale 0.25, 400 ns of wall time since the base gives 1,000 + 100
        // = 1,100 ns.
        return baseGameNanos + (long) ((wallNanos - baseWallNanos) * (double) scale);
    }

    private static void rebase(long wallNanos, float newScale) {
        // Must run before scale changes, so game time up to now is computed at the old rate.
        baseGameNanos = gameNanosAt(wallNanos);
        baseWallNanos = wallNanos;
        scale = newScale;
    }

    private static void releaseIfStale(long wallNanos) {
        if (!engaged) return;
        if (wallNanos - heartbeatNanos <= HEARTBEAT_TIMEOUT_NANOS) return;
        rebase(wallNanos, 1.0F);
        engaged = false;
    }

    private static float clampScale(float value) {
        // NaN falls back to full speed; values are otherwise held within 0.02 to 1.
        if (Float.isNaN(value)) return 1.0F;
        if (value < MIN_SCALE) return MIN_SCALE;
        return Math.min(value, 1.0F);
    }
}
