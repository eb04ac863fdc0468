package fr.evvirel.narrativecraft.client.editors.cutscene.animation;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/**
 * Client-side velocity estimator for actors, fed from recorded move positions.
 */
public final class ClientActorMotion {

    private ClientActorMotion() {}

    private record Sample(Vec3 target, long gameTime, Vec3 velocity) {}

    /** gaps longer than this are time skips / replay seeks rather than real motion */
    private static final long MAX_GAP_TICKS = 10;

    /**
     * Keyed by entity id. Entries stay until forget or clear.
     */
    private static final Map<Integer, Sample> SAMPLES = new HashMap<>();

    /**
     * Records one move. Velocity is derived from the previous sample of the same entity.
     */
    public static void record(int entityId, double x, double y, double z, long gameTime) {
        Vec3 target = new Vec3(x, y, z);
        Sample previous = SAMPLES.get(entityId);
        Vec3 velocity = null;
        if (previous != null) {
            long gap = gameTime - previous.gameTime();
            if (gap <= 0) {
                // out-of-order or same-tick resend – keep the previous estimate, it is
                // more honest than a zero velocity from a squashed gap
                velocity = previous.velocity();
            } else if (gap <= MAX_GAP_TICKS) {
                // Gaps of 1 to 10 ticks give a per-tick estimate; a 4-tick gap scales by 0.25.
                // Longer gaps leave velocity null, so a seek doesn't read as a burst of speed.
                velocity = target.m_82546_(previous.target()).m_82490_(1.0 / gap);
            }
        }
        // Stored even with a null velocity so the next move measures from this position.
        SAMPLES.put(entityId, new Sample(target, gameTime, velocity));
    }

    /** Last estimated velocity in blocks/tick, or zero while unknown. */
    public static Vec3 velocity(int entityId) {
        Sample sample = SAMPLES.get(entityId);
        // An unknown velocity (first sample or a long gap) reads as zero. hasVelocity tells that
        // apart from standing still.
        return (sample == null || sample.velocity() == null) ? Vec3.f_82478_ : sample.velocity();
    }

    public static boolean hasVelocity(int entityId) {
        Sample sample = SAMPLES.get(entityId);
        return sample != null && sample.velocity() != null;
    }

    /** Horizontal speed in blocks/tick. */
    public static float horizontalSpeed(int entityId) {
        Vec3 velocity = velocity(entityId);
        return (float) Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
    }

    public static void forget(int entityId) {
        SAMPLES.remove(entityId);
    }

    public static void clear() {
        SAMPLES.clear();
    }
}
