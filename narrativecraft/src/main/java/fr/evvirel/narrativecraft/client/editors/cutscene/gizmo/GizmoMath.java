/*
 * Screen-space helpers for the gizmo. `worldToScreen` projects a world point through the current
 * camera's rotation and the renderer's projection into GUI-scaled pixels, and the other methods
 * build on it. `pickAxis` and `pickRing` project each axis handle as a segment, or each ring as a
 * polyline, and return the index 0..2 of the nearest one within 24 pixels, or -1.
 * `screenAxisFraction` projects a drag onto an axis's on-screen direction, giving the distance
 * moved in handle lengths.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.gizmo;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class GizmoMath {

    /**
     * The mouse must be strictly closer than this; `bestD` starts here, so a shape at or beyond it
     * is never picked.
     */
    private static final double PICK_THRESHOLD_PX = 24.0;
    /**
     * Each ring is sampled at 48 steps of 7.5 degrees. The loop runs 49 points, the last repeating
     * the first, to close the ring.
     */
    private static final int RING_SAMPLES = 48;

    private GizmoMath() {
    }

    // Projects a world position to GUI-scaled screen coordinates; null when behind the camera
    public static double[] worldToScreen(double wx, double wy, double wz) {
        Minecraft mc = Minecraft.m_91087_();
        Camera cam = mc.f_91063_.m_109153_();
        Vec3 camPos = cam.m_90583_();
        Vector3f rel = new Vector3f((float) (wx - camPos.f_82479_), (float) (wy - camPos.f_82480_), (float) (wz - camPos.f_82481_));
        // Turning by yaw plus 180 degrees and then by pitch puts the point in a frame where
        // visible points have negative z.
        rel.rotateY((float) Math.toRadians(cam.m_90590_() + 180f));
        rel.rotateX((float) Math.toRadians(cam.m_90589_()));
        // Points on or behind a plane just in front of the camera are rejected before projecting.
        if (rel.z >= -0.05f) return null;
        Matrix4f proj = mc.f_91063_.m_253088_(mc.f_91066_.m_231837_().m_231551_());
        Vector4f c = proj.transform(new Vector4f(rel.x, rel.y, rel.z, 1f));
        if (c.w() <= 0.0001f) return null;
        float ndcX = c.x() / c.w();
        float ndcY = c.y() / c.w();
        // NDC -1..1 maps to 0..width. Y is flipped because screen y grows downward, so an NDC y of
        // 1 gives 0.
        double sx = (ndcX * 0.5f + 0.5f) * mc.m_91268_().m_85445_();
        double sy = (0.5f - ndcY * 0.5f) * mc.m_91268_().m_85446_();
        return new double[]{sx, sy};
    }

    public static int pickAxis(double[] origin, double[][] basis, double length, double mouseX, double mouseY) {
        if (origin == null || basis == null) return -1;
        double[] o = worldToScreen(origin[0], origin[1], origin[2]);
        if (o == null) return -1;
        int best = -1;
        double bestD = PICK_THRESHOLD_PX;
        // Each handle runs from the origin to origin + basis[a]*length. A handle whose tip
        // projects to null is skipped.
        for (int a = 0; a < 3; a++) {
            double tx = origin[0] + basis[a][0] * length;
            double ty = origin[1] + basis[a][1] * length;
            double tz = origin[2] + basis[a][2] * length;
            double[] t = worldToScreen(tx, ty, tz);
            if (t == null) continue;
            double d = distanceToSegment(mouseX, mouseY, o[0], o[1], t[0], t[1]);
            if (d < bestD) {
                bestD = d;
                best = a;
            }
        }
        return best;
    }

    public static int pickRing(double[] origin, double[][] basis, double radius, double mouseX, double mouseY) {
        if (origin == null || basis == null) return -1;
        int best = -1;
        double bestD = PICK_THRESHOLD_PX;
        for (int a = 0; a < 3; a++) {
            // The ring around axis a lies in the plane of the other two axes
            double[] u = basis[(a + 1) % 3];
            // The ring for axis 0 uses axes 1 and 2, axis 1 uses 2 and 0, and axis 2 uses 0 and 1.
            double[] w = basis[(a + 2) % 3];
            double prevX = 0, prevY = 0;
            boolean havePrev = false;
            for (int s = 0; s <= RING_SAMPLES; s++) {
                double ang = 2 * Math.PI * s / RING_SAMPLES;
                double cu = radius * Math.cos(ang);
                double cw = radius * Math.sin(ang);
                double px = origin[0] + u[0] * cu + w[0] * cw;
                double py = origin[1] + u[1] * cu + w[1] * cw;
                double pz = origin[2] + u[2] * cu + w[2] * cw;
                double[] s2 = worldToScreen(px, py, pz);
                // A sample that fails to project breaks the polyline, so no segment joins points
                // across the gap.
                if (s2 == null) {
                    havePrev = false;
                    continue;
                }
                if (havePrev) {
                    double d = distanceToSegment(mouseX, mouseY, prevX, prevY, s2[0], s2[1]);
                    if (d < bestD) {
                        bestD = d;
                        best = a;
                    }
                }
                prevX = s2[0];
                prevY = s2[1];
                havePrev = true;
            }
        }
        return best;
    }

    public static double screenAxisFraction(double[] origin, double[] axisDir, double handleLength, double dragDX, double dragDY) {
        if (origin == null || axisDir == null) return 0;
        double[] o = worldToScreen(origin[0], origin[1], origin[2]);
        double[] t = worldToScreen(origin[0] + axisDir[0] * handleLength,
                origin[1] + axisDir[1] * handleLength,
                origin[2] + axisDir[2] * handleLength);
        if (o == null || t == null) return 0;
        double vx = t[0] - o[0], vy = t[1] - o[1];
        double v2 = vx * vx + vy * vy;
        // A handle shorter than 2 pixels on screen (squared length under 4) gives 0 instead of a
        // huge ratio.
        if (v2 < 4.0) return 0;
        // Dot product of the drag with the handle, divided by its squared length. A handle 100 px
        // along x with a 50 px rightward drag gives 0.5.
        return (dragDX * vx + dragDY * vy) / v2;
    }

    private static double distanceToSegment(double px, double py, double ax, double ay, double bx, double by) {
        double dx = bx - ax, dy = by - ay;
        double len2 = dx * dx + dy * dy;
        // A zero-length segment falls back to the distance to its start point.
        if (len2 < 1e-6) return Math.hypot(px - ax, py - ay);
        // Clamping t to 0..1 keeps the closest point on the segment rather than on the infinite
        // line.
        double t = Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len2));
        double cx = ax + t * dx, cy = ay + t * dy;
        return Math.hypot(px - cx, py - cy);
    }
}
