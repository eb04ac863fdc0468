/*
 * Holds one static orbit camera: a pivot, yaw, pitch and distance that `position` turns into a
 * world point. `activate` and `updatePivot` move the pivot only for non-null, finite vectors, so a
 * bad origin keeps the last pivot. `rotate` and `zoom` change the angles and distance within fixed
 * limits.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.gizmo;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class OrbitCamera {

    private static boolean active;
    private static Vec3 pivot = Vec3.f_82478_;
    private static float yaw = 0f;
    private static float pitch = 20f;
    private static double distance = 3.0;

    private OrbitCamera() {
    }

    public static boolean isActive() {
        return active;
    }

    public static void activate(Vec3 origin) {
        if (isFinite(origin)) {
            pivot = origin;
        }
        active = true;
    }

    public static void deactivate() {
        active = false;
    }

    public static void updatePivot(Vec3 origin) {
        if (isFinite(origin)) {
            pivot = origin;
        }
    }



    private static boolean isFinite(Vec3 v) {
        return v != null
                && Double.isFinite(v.f_82479_)
                && Double.isFinite(v.f_82480_)
                && Double.isFinite(v.f_82481_);
    }

    public static void rotate(double dYaw, double dPitch) {
        yaw += (float) dYaw;
        // Pitch is clamped to -89..89 degrees, so the look direction never points straight up or
        // down.
        pitch = (float) Mth.m_14008_(pitch + dPitch, -89.0, 89.0);
    }

    public static void zoom(double wheelNotches) {
        // Each notch multiplies the distance by 0.9: from 3.0, one notch gives 2.7 and minus one
        // gives about 3.33. The result is kept between 0.5 and 40.
        distance = Mth.m_14008_(distance * Math.pow(0.9, wheelNotches), 0.5, 40.0);
    }

    public static float yaw() {
        return yaw;
    }

    public static float pitch() {
        return pitch;
    }

    // Places the camera behind the pivot along its look direction
    public static Vec3 position() {
        double yr = Math.toRadians(yaw);
        double pr = Math.toRadians(pitch);
        // Look direction from yaw and pitch. At yaw 0 and pitch 0 it is (0, 0, 1), so at distance
        // 3 the camera sits at the pivot minus (0, 0, 3).
        double fx = -Math.sin(yr) * Math.cos(pr);
        double fy = -Math.sin(pr);
        double fz = Math.cos(yr) * Math.cos(pr);
        return pivot.m_82492_(fx * distance, fy * distance, fz * distance);
    }
}
