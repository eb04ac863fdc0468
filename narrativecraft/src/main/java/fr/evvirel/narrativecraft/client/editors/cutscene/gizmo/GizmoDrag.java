/*
 * Turns a mouse drag in pixels into a new `BoneTransform` by changing one channel of an existing
 * one: rotation, position, pivot or scale. `apply` scales the pixel delta by
 * `ClientBoneGizmo.dragMultiplier` and a per-channel rate. It then edits along the bone's own axes
 * or, when `global` is set, along axes tied to the body yaw from `ClientBoneGizmo`. Global
 * rotation goes through quaternions and back to Z-Y-X Euler degrees; every other edit adds to the
 * stored numbers. A new transform is built with the same socket, and the input is only read.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.gizmo;

import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GizmoDrag {

    /**
     * Per-pixel rates. For example, 10 px at multiplier 1 gives 6 degrees of rotation, 1.5 units
     * of movement or 0.1 of scale.
     */
    private static final double ROT_DEG_PER_PX = 0.6;
    private static final double MOVE_UNITS_PER_PX = 0.15;
    private static final double SCALE_PER_PX = 0.01;

    private GizmoDrag() {
    }

    public static BoneTransform apply(BoneTransform t, ClientBlockGizmo.Channel channel, boolean pivot,
                                      int armedAxis, double dxPixels, boolean global, boolean uniformScale) {
        // An axis outside 0..2, such as -1 for nothing armed, is treated as X.
        int axis = armedAxis >= 0 && armedAxis < 3 ? armedAxis : 0;
        double d = dxPixels * ClientBoneGizmo.dragMultiplier();

        float rx = t.getRotX(), ry = t.getRotY(), rz = t.getRotZ();
        float px = t.getPosX(), py = t.getPosY(), pz = t.getPosZ();
        float sx = t.getScaleX(), sy = t.getScaleY(), sz = t.getScaleZ();
        float pvx = t.getPivX(), pvy = t.getPivY(), pvz = t.getPivZ();

        switch (channel) {
            case ROTATE -> {
                float step = (float) (d * ROT_DEG_PER_PX);
                if (global) {
                    // Rotate around the body-space axis, then convert back to Euler angles
                    Quaternionf qBody = bodyQuat();
                    Quaternionf qCam = axisQuat(axis, (float) Math.toRadians(step));
                    // Conjugating the axis spin by the body rotation expresses a turn about a
                    // body-space axis in the bone's frame. Premultiplying it onto the bone's
                    // current orientation adds it on top.
                    Quaternionf qLogic = new Quaternionf(qBody).conjugate().mul(qCam).mul(qBody);
                    Quaternionf q = qLogic.mul(quat(rx, ry, rz), new Quaternionf());
                    // The combined orientation is read back as degrees, so the stored angles stay
                    // Euler values.
                    float[] e = eulerZYX(q);
                    rx = e[0];
                    ry = e[1];
                    rz = e[2];
                } else {
                    // Local rotation adds the step to the matching stored angle only.
                    if (axis == 0) rx += step;
                    else if (axis == 1) ry += step;
                    else rz += step;
                }
            }
            case MOVE -> {
                float step = (float) (d * MOVE_UNITS_PER_PX);
                // Pivot moves ignore `global` and the bone's rotation, and go straight along the
                // chosen stored axis.
                if (pivot) {
                    if (axis == 0) pvx += step;
                    else if (axis == 1) pvy += step;
                    else pvz += step;
                } else if (global) {
                    Vector3f dirCam = axisVec(axis).mul(step);
                    // The inverse body rotation maps the body-space step into the frame of the
                    // stored position.
                    new Quaternionf(bodyQuat()).conjugate().transform(dirCam);
                    px += dirCam.x;
                    py += dirCam.y;
                    pz += dirCam.z;
                } else {
                    Vector3f world = axisVec(axis).mul(step);
                    // The unit axis is turned by the bone's current rotation, so a step along X
                    // follows the bone's rotated X.
                    quat(rx, ry, rz).transform(world);
                    px += world.x;
                    py += world.y;
                    pz += world.z;
                }
            }
            case SCALE -> {
                float step = (float) (d * SCALE_PER_PX);
                if (uniformScale) {
                    // Scale is floored at 0. For example, 0.05 with a step of -0.1 becomes 0
                    // rather than negative.
                    sx = Math.max(0, sx + step);
                    sy = Math.max(0, sy + step);
                    sz = Math.max(0, sz + step);
                } else {
                    if (axis == 0) sx = Math.max(0, sx + step);
                    else if (axis == 1) sy = Math.max(0, sy + step);
                    else sz = Math.max(0, sz + step);
                }
            }
            default -> {
            }
        }

        return new BoneTransform(rx, ry, rz, px, py, pz, sx, sy, sz, pvx, pvy, pvz, t.getSocket());
    }

    private static Vector3f axisVec(int a) {
        return new Vector3f(a == 0 ? 1f : 0f, a == 1 ? 1f : 0f, a == 2 ? 1f : 0f);
    }

    private static Quaternionf bodyQuat() {
        double bodyYaw = ClientBoneGizmo.getBodyYawRad();
        // Pi minus the body yaw about Y, followed by a half turn about Z, gives the body frame
        // used by global edits.
        float ry = (float) (Math.PI - bodyYaw);
        return new Quaternionf().rotationY(ry).mul(new Quaternionf().rotationZ((float) Math.PI));
    }

    private static Quaternionf axisQuat(int a, float rad) {
        return switch (a) {
            // `rotationZYX` takes its angles in Z, Y, X order, so the X angle is the last
            // argument.
            case 0 -> new Quaternionf().rotationZYX(0f, 0f, rad);
            case 1 -> new Quaternionf().rotationZYX(0f, rad, 0f);
            default -> new Quaternionf().rotationZYX(rad, 0f, 0f);
        };
    }

    private static Quaternionf quat(float rx, float ry, float rz) {
        // Degrees are converted to radians and passed in Z, Y, X order, matching how `eulerZYX`
        // reads them back.
        return new Quaternionf().rotationZYX((float) Math.toRadians(rz), (float) Math.toRadians(ry), (float) Math.toRadians(rx));
    }

    private static float[] eulerZYX(Quaternionf q) {
        Matrix3f m = q.get(new Matrix3f());
        double m00 = m.m00(), m01 = m.m01(), m02 = m.m02();
        double m12 = m.m12(), m22 = m.m22();
        // Recovers the Y, X and Z angles from the rotation matrix in the same Z-Y-X order that
        // `quat` builds, and returns them as X, Y, Z degrees.
        double ry = Math.atan2(-m02, Math.sqrt(m00 * m00 + m01 * m01));
        double rx = Math.atan2(m12, m22);
        double rz = Math.atan2(m01, m00);
        return new float[]{(float) Math.toDegrees(rx), (float) Math.toDegrees(ry), (float) Math.toDegrees(rz)};
    }
}
