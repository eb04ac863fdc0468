/*
 * Poses several selected limbs as one rigid group. applies limits the feature to two or more
 * built-in bones. apply takes the rotation the primary bone gained relative to its baseline and
 * swings every selected bone by that same rotation around the group's averaged joint point. Angles
 * are stored as Z-Y-X Euler degrees; quat and eulerZYX convert to and from quaternions, and
 * restPivot adds fixed joint offsets to turn stored position offsets into model-space points and
 * back.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.animation;

import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class LimbGroupRotation {

    private LimbGroupRotation() {}

    /**
     * True only for two or more bones, none of them a held item or custom bone; null, empty or
     * single-bone selections return false.
     */
    public static boolean applies(List<BoneType> selected) {
        if (selected == null || selected.size() < 2) {
            return false;
        }
        for (BoneType b : selected) {
            if (b.isHeldItem() || b.isCustom()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rotates the selected bones rigidly around their averaged rest pivot by the primary bone's rotation
     * change from its baseline (working * primaryBase^-1), applied on top of each bone's own baseline.
     */
    public static Map<BoneType, BoneTransform> apply(
            List<BoneType> selected,
            Map<BoneType, BoneTransform> baselines,
            BoneType primary,
            BoneTransform working) {

        BoneTransform primaryBase = baselines.getOrDefault(primary, BoneTransform.IDENTITY);
        // The conjugate of a unit quaternion is its inverse, so r holds only the change: if
        // working equals primaryBase, r is the identity and every bone keeps its baseline.
        Quaternionf r = quat(working).mul(quat(primaryBase).conjugate());

        Vector3f pivot = new Vector3f();
        for (BoneType b : selected) {
            BoneTransform t = baselines.getOrDefault(b, BoneTransform.IDENTITY);
            float[] rest = restPivot(b);
            pivot.add(rest[0] + t.getPosX(), rest[1] + t.getPosY(), rest[2] + t.getPosZ());
        }
        // Mean of each bone's joint point (rest pivot plus baseline offset). For both arms at zero
        // offset this is ((-5+5)/2, (2+2)/2, 0) = (0, 2, 0).
        pivot.div(selected.size());

        Map<BoneType, BoneTransform> out = new HashMap<>();
        for (BoneType b : selected) {
            out.put(b, rigid(b, r, pivot, baselines.getOrDefault(b, BoneTransform.IDENTITY)));
        }
        return out;
    }

    private static BoneTransform rigid(BoneType b, Quaternionf r, Vector3f pivot, BoneTransform base) {
        // r is applied after the bone's own baseline, so each bone keeps its individual pose and
        // gains only the shared change.
        Quaternionf newQ = new Quaternionf(r).mul(quat(base));
        float[] euler = eulerZYX(newQ);

        float[] rest = restPivot(b);
        Vector3f rel = new Vector3f(rest[0] + base.getPosX(), rest[1] + base.getPosY(), rest[2] + base.getPosZ()).sub(pivot);
        r.transform(rel);
        // Orbits the joint point about the pivot. With pivot (0,2,0) and r a 90° turn about Z, the
        // right arm's rel (-5,0,0) becomes (0,-5,0), so pos is (0,-3,0); subtracting the rest
        // pivot below stores offsets (5,-5,0).
        Vector3f pos = new Vector3f(pivot).add(rel);

        return new BoneTransform(
                euler[0], euler[1], euler[2],
                pos.x - rest[0], pos.y - rest[1], pos.z - rest[2],
                base.getScaleX(), base.getScaleY(), base.getScaleZ(),
                base.getPivX(), base.getPivY(), base.getPivZ(),
                base.getSocket());
    }

    private static Quaternionf quat(BoneTransform t) {
        return new Quaternionf().rotationZYX(
                (float) Math.toRadians(t.getRotZ()),
                (float) Math.toRadians(t.getRotY()),
                (float) Math.toRadians(t.getRotX()));
    }

    private static float[] eulerZYX(Quaternionf q) {
        Matrix3f m = q.get(new Matrix3f());
        double m00 = m.m00(), m01 = m.m01(), m02 = m.m02(), m12 = m.m12(), m22 = m.m22();
        // Reverses quat for Y within ±90°. The matrix's first column is (cosZ·cosY, sinZ·cosY,
        // -sinY), so rotY comes from -m02 and rotZ from m01 and m00. At Y = ±90° the cosine factor
        // is zero, and X and Z can no longer be told apart.
        double rotY = Math.atan2(-m02, Math.sqrt(m00 * m00 + m01 * m01));
        double rotX = Math.atan2(m12, m22);
        double rotZ = Math.atan2(m01, m00);
        return new float[]{(float) Math.toDegrees(rotX), (float) Math.toDegrees(rotY), (float) Math.toDegrees(rotZ)};
    }

    private static float[] restPivot(BoneType b) {
        if (b == BoneType.RIGHT_ARM) return new float[]{-5f, 2f, 0f};
        if (b == BoneType.LEFT_ARM) return new float[]{5f, 2f, 0f};
        if (b == BoneType.RIGHT_LEG) return new float[]{-1.9f, 12f, 0f};
        if (b == BoneType.LEFT_LEG) return new float[]{1.9f, 12f, 0f};
        return new float[]{0f, 0f, 0f}; // All other bones rest at the model origin.
    }
}
