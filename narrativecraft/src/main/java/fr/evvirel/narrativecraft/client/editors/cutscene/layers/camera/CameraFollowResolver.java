package fr.evvirel.narrativecraft.client.editors.cutscene.layers.camera;

import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientCutsceneTargets;
import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;
import fr.evvirel.narrativecraft.editors.cutscene.RenderClock;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.CameraFollow;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.KeyframePosition;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Resolves an active {@link CameraFollow} into a per-frame {@link KeyframePosition} (world position plus
 * pitch/yaw/roll rotation).
 *
 * <p>Offsets are entity-local: {@code right} and {@code forward} are rotated by the frame yaw, {@code up} is world.
 */
public final class CameraFollowResolver {

    // SmoothDamp time constants for the anchor position and the anchor yaw.
    private static final double POSITION_SMOOTH_TIME = 0.045;
    private static final double YAW_SMOOTH_TIME = 0.075;
    private static final double RESET_DISTANCE_SQR = 20.0 * 20.0;

    /**
     * There is one shared smoothing state, so only one follow is smoothed at a time. Starting a
     * different follow re-primes it.
     */
    private static Object smoothKey;
    private static boolean primed;
    private static long lastSmoothNanos;
    /**
     * The slots are x, y, z and yaw; the rigid flag is never stored.
     */
    private static final double[] anchor = new double[4];
    private static final double[] velocity = new double[4];

    private CameraFollowResolver() {}

    /** Clears the smoothing anchor so the next follow snaps onto its target instead of lerping from a stale one. */
    public static void resetSmoothing() {
        smoothKey = null;
        primed = false;
        lastSmoothNanos = 0;
        Arrays.fill(velocity, 0.0);
    }

    /** Resolves the followed entity, or {@code null} when unresolvable. */
    public static Entity resolveEntity(CameraFollow follow) {
        if (follow == null) return null;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return null;
        ClientCutsceneTargets.Target target = ClientCutsceneTargets.byKey(follow.getTargetKey());
        if (target == null) return null;
        Entity entity = mc.f_91073_.m_6815_(target.entityId());
        // Removed entities count as unresolvable, so callers fall back or hold the last pose.
        return entity == null || entity.m_213877_() ? null : entity;
    }

    /** The anchor a follow orbits: {@code [x, y, z, yaw, rigid]}. For a vehicle the vehicle transform is used; for a
     *  rider of a supported vehicle the entity's centre is used with the vehicle's yaw. {@code rigid} (the last slot)
     *  is 1 in both those cases and 0 for a plain entity anchor, which callers smooth. */
    public static double[] anchorOf(Entity entity, boolean useHeadRotation, float partialTick) {
        double[] vehicle = VehicleBridge.getVehicleTransform(entity, partialTick);
        if (vehicle != null) {
            return new double[] {vehicle[0], vehicle[1], vehicle[2], vehicle[3], 1};
        }
        // A plain entity or a rider is anchored at the centre of its bounding box height.
        Vec3 p = entity.m_20318_(partialTick);
        double x = p.f_82479_;
        double z = p.f_82481_;
        double centre = p.f_82480_ + entity.m_20206_() * 0.5;
        double[] ridden = VehicleBridge.getRiddenVehicleTransform(entity, partialTick);
        if (ridden != null) {
            return new double[] {x, centre, z, ridden[3], 1};
        }
        // Living entities use head or body yaw depending on the follow; others use their plain yaw.
        double yaw = entity instanceof LivingEntity living
                ? (useHeadRotation
                        ? Mth.m_14189_(partialTick, living.f_20886_, living.f_20885_)
                        : Mth.m_14189_(partialTick, living.f_20884_, living.f_20883_))
                : Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
        return new double[] {x, centre, z, yaw, 0};
    }

    /** The follow offset ({@code right}, {@code up}, {@code forward}) rotated into world space by {@code yaw}. */
    public static Vec3 worldOffset(CameraFollow follow, double yaw) {
        double yawRad = Math.toRadians(yaw);
        double sin = Math.sin(yawRad);
        double cos = Math.cos(yawRad);
        double right = follow.getOffsetRight();
        double fwd = follow.getOffsetForward();
        return new Vec3(
                -cos * right - sin * fwd,
                follow.getOffsetUp(),
                -sin * right + cos * fwd);
    }

    /**
     * Resolves the active follow to a camera pose, or returns {@code fallback} when the followed entity can't be
     * resolved.
     */
    public static KeyframePosition resolve(CameraFollow follow, KeyframePosition fallback) {
        Entity entity = resolveEntity(follow);
        if (entity == null) return fallback;
        double[] t = anchorOf(entity, follow.isUseHeadRotation(), Minecraft.m_91087_().m_91296_());
        return build(follow, t);
    }

    /**
     * Per-frame camera pose for a follow whose anchor is stepped toward the raw target with a frame-rate-independent
     * damped spring. Rigid anchors are used directly; a new follow, the first frame or a large jump re-primes the
     * anchor instead of easing. If the entity is lost, the last smoothed pose of the same follow is held.
     */
    public static KeyframePosition resolveSmoothed(CameraFollow follow, KeyframePosition fallback) {
        Entity entity = resolveEntity(follow);
        if (entity == null) {
            // The follow is matched by reference identity, so an equal but distinct follow object
            // does not reuse the held pose.
            if (smoothKey == follow && primed) return build(follow, anchor); // hold last smoothed pose
            return fallback;
        }
        Minecraft mc = Minecraft.m_91087_();
        double[] target = anchorOf(entity, follow.isUseHeadRotation(), mc.m_91296_());
        // Rigid anchors skip damping but still refresh the anchor and zero the velocity. Losing
        // the entity then holds this pose, and a later switch to a plain anchor starts from it.
        if (target.length > 4 && target[4] != 0) { // rigid (vehicle)
            smoothKey = follow;
            primed = true;
            System.arraycopy(target, 0, anchor, 0, 4);
            Arrays.fill(velocity, 0.0);
            return build(follow, target);
        }

        long nowN = RenderClock.gameNanos();
        // The first frame assumes 50 ms. The clamp keeps a pause or a stall from producing a huge
        // step, and stops a zero or negative interval from producing no step.
        double dt = lastSmoothNanos == 0 ? 0.05 : (nowN - lastSmoothNanos) / 1e9;
        lastSmoothNanos = nowN;
        dt = Mth.m_14008_(dt, 0.0001, 0.25);

        double dx = target[0] - anchor[0];
        double dy = target[1] - anchor[1];
        double dz = target[2] - anchor[2];
        // Any axis moving more than 20 blocks, or a straight-line jump over 20 blocks, re-bases
        // the anchor instead of easing it. This only applies once primed; an unprimed anchor
        // re-bases anyway.
        boolean hard = primed && (Math.abs(dx) > 20.0 || Math.abs(dy) > 20.0 || Math.abs(dz) > 20.0 || squaredDistance(target) > RESET_DISTANCE_SQR);
        if (smoothKey == follow && primed && !hard) {
            // Position is damped per axis; yaw is damped toward the shortest-arc target so it never turns the long way.
            anchor[0] = smoothDamp(anchor[0], target[0], 0, POSITION_SMOOTH_TIME, dt);
            anchor[1] = smoothDamp(anchor[1], target[1], 1, POSITION_SMOOTH_TIME, dt);
            anchor[2] = smoothDamp(anchor[2], target[2], 2, POSITION_SMOOTH_TIME, dt);
            // The delta is wrapped into [-180, 180), so the anchor yaw can leave that range over
            // time. Example: anchor 170 and target -170 give a delta of 20, so the yaw damps
            // toward 190.
            double ydelta = Mth.m_14175_(target[3] - anchor[3]);
            anchor[3] = smoothDamp(anchor[3], anchor[3] + ydelta, 3, YAW_SMOOTH_TIME, dt);
        } else {
            // New follow, first prime or a large jump: re-base directly.
            smoothKey = follow;
            primed = true;
            System.arraycopy(target, 0, anchor, 0, 4);
            Arrays.fill(velocity, 0.0);
        }
        return build(follow, anchor);
    }

    private static double squaredDistance(double[] target) {
        double dx = target[0] - anchor[0];
        double dy = target[1] - anchor[1];
        double dz = target[2] - anchor[2];
        return dx * dx + dy * dy + dz * dz;
    }

    /** Critically damped spring step toward {@code target}; the per-axis velocity is kept in {@code velocity}.
     * Frame-rate-independent via {@code dt}. */
    private static double smoothDamp(double current, double target, int axis, double smoothTime, double dt) {
        // Guards the division when smoothTime is zero or negative.
        double omega = 2.0 / Math.max(0.0001, smoothTime);
        double x = omega * dt;
        double exp = 1.0 / (1.0 + x + 0.48 * x * x + 0.235 * x * x * x);
        double change = current - target;
        double temp = (velocity[axis] + omega * change) * dt;
        // The velocity slot for this axis is overwritten here, so each axis index must be used by
        // only one quantity per frame.
        velocity[axis] = (velocity[axis] - omega * temp) * exp;
        return target + (change + temp) * exp;
    }

    /** Builds the camera pose from an anchor. With {@code rotateWithEntity} the view uses the anchor yaw plus the
     * follow yaw; otherwise the camera looks at the anchor from the offset position. */
    private static KeyframePosition build(CameraFollow follow, double[] t) {
        // When not rotating with the entity, a fixed base yaw keeps the offset constant in world
        // space.
        double baseYaw = follow.isRotateWithEntity() ? t[3] : follow.getBaseYaw();
        Vec3 off = worldOffset(follow, baseYaw);
        Vec3 pos = new Vec3(t[0] + off.f_82479_, t[1] + off.f_82480_, t[2] + off.f_82481_);
        double pitch;
        double yaw;
        if (follow.isRotateWithEntity()) {
            pitch = follow.getPitch();
            yaw = t[3] + follow.getYaw();
        } else {
            double lx = t[0] - pos.f_82479_;
            double ly = t[1] - pos.f_82480_;
            double lz = t[2] - pos.f_82481_;
            double horizontal = Math.sqrt(lx * lx + lz * lz);
            if (horizontal < 0.0001 && Math.abs(ly) < 0.0001) {
                // Camera sits on the anchor: no look direction, use the configured rotation.
                pitch = follow.getPitch();
                yaw = follow.getBaseYaw() + follow.getYaw();
            } else {
                // Yaw uses atan2(-x, z) so that 0 faces +Z. Pitch is negated so that a target
                // above the camera gives a negative pitch (looking up).
                yaw = Math.toDegrees(Math.atan2(-lx, lz));
                pitch = Math.toDegrees(-Math.atan2(ly, horizontal));
            }
        }
        return new KeyframePosition(pos, new Vec3(pitch, yaw, follow.getRoll()));
    }
}
