/*
 * Turns an age from 0 to 100 into a model scale and a set of per-bone pose offsets, with 50 as the
 * neutral adult. Both scaleFor and postureFor clamp the age first, so out-of-range input acts like
 * the nearest bound. postureFor builds a sitting pose for the youngest ages and a hunched pose for
 * the oldest, using small factories that fill a BoneTransform with unit scale and leave the other
 * channels at zero.
 */
package fr.evvirel.narrativecraft.narrative.cutscene.animation;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AgePose {
    /**
     * At this age scaleFor returns exactly 1.0 and postureFor returns an empty map.
     */
    public static final int NORMAL = 50;

    private AgePose() {}

    public static int clampAge(int age) {
        return Math.max(0, Math.min(100, age));
    }

    public static boolean isNeutral(int age) {
        return clampAge(age) == NORMAL;
    }
    /**
     * Piecewise linear with a steep lower half and a flat upper half: 0 gives 0.45, 25 gives 0.45
     * + 0.5 × 0.55 = 0.725, 50 gives 1.0, and 100 reaches only 1.05.
     */
    public static float scaleFor(int age) {
        int a = clampAge(age);
        if (a <= NORMAL) {
            return 0.45f + (a / 50.0f) * 0.55f;
        }
        return 1.00f + ((a - NORMAL) / 50.0f) * 0.05f;
    }
    public static Map<BoneType, BoneTransform> postureFor(int age) {
        int a = clampAge(age);
        Map<BoneType, BoneTransform> out = new LinkedHashMap<>();

        // Ages below 10 sit down, ages above 50 hunch over progressively.
        float sit = clamp01((10 - a) / 10f);
        // sit is above zero only below 10 and hunch only above 50, so at most one of the two poses
        // is applied, and ages 10 to 50 return an empty map. For example, age 5 gives sit 0.5, and
        // age 75 gives hunch 0.5.
        float hunch = clamp01((a - 50) / 50f);
        if (sit > 0f) applySit(out, sit);
        if (hunch > 0f) applyHunch(out, hunch);
        return out;
    }

    /**
     * With sit 0.5, both legs turn -40 on X and ±9 on Y and ±2.5 on Z, mirrored by sign, and every
     * bone moves 6 along Y.
     */
    private static void applySit(Map<BoneType, BoneTransform> out, float sit) {
        float hip = -80f * sit;
        float rLegY = 18f * sit;
        float rLegZ = 5f * sit;
        float descent = 12f * sit;

        put(out, BoneType.HEAD,      pos(0, +descent, 0));
        put(out, BoneType.BODY,      pos(0, +descent, 0));
        put(out, BoneType.RIGHT_ARM, pos(0, +descent, 0));
        put(out, BoneType.LEFT_ARM,  pos(0, +descent, 0));
        put(out, BoneType.RIGHT_LEG, rotPos(hip,  +rLegY, +rLegZ, 0, +descent, 0));
        put(out, BoneType.LEFT_LEG,  rotPos(hip,  -rLegY, -rLegZ, 0, +descent, 0));
    }

    /**
     * With h 0.5, the body tilts 10 on X, the head tilts 7.5 and shifts on Y and Z, and both arms
     * turn -10 on X.
     */
    private static void applyHunch(Map<BoneType, BoneTransform> out, float h) {
        put(out, BoneType.BODY,      rot(+20f * h, 0, 0));
        put(out, BoneType.HEAD,      rotPos(+15f * h, 0, 0, 0, -1.5f * -h, -2f * h));
        float armDroop = -20f;
        put(out, BoneType.RIGHT_ARM, rot(armDroop * h, 0, 0));
        put(out, BoneType.LEFT_ARM,  rot(armDroop * h, 0, 0));
    }

    private static void put(Map<BoneType, BoneTransform> out, BoneType bone, BoneTransform t) {
        out.put(bone, t);
    }

    private static BoneTransform rot(float rx, float ry, float rz) {
        return new BoneTransform(rx, ry, rz, 0, 0, 0, 1, 1, 1);
    }

    private static BoneTransform pos(float px, float py, float pz) {
        return new BoneTransform(0, 0, 0, px, py, pz, 1, 1, 1);
    }

    private static BoneTransform rotPos(float rx, float ry, float rz, float px, float py, float pz) {
        return new BoneTransform(rx, ry, rz, px, py, pz, 1, 1, 1);
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
