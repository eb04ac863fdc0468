package fr.evvirel.narrativecraft.narrative.cutscene.animation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named pose that can be applied across all bones at once. Each preset
 * provides per-bone transforms (rotations in degrees, plus position offsets
 * for some presets) via {@link #pose()}.
 */
public enum PosePreset {
    REST("rest"),
    SITTING("sitting"),
    CROUCHING("crouching"),
    ATTACK("attack"),
    EPIC("epic"),
    FIGHTING("fighting"),
    WAVING("waving"),
    POINTING("pointing"),
    HANDS_UP("hands_up"),
    T_POSE("t_pose");

    // Vertical offset applied to every bone for SITTING.
    private static final float SIT_DROP = 12f;

    private final String key;

    PosePreset(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getTranslationKey() {
        // For example, SITTING gives "screen.pose_preset.sitting".
        return "screen.pose_preset." + key;
    }

    /**
     * Per-bone transforms for this preset (rotations in degrees). Only the
     * bones listed by the preset are present in the returned map.
     */
    public Map<BoneType, BoneTransform> pose() {
        // Each call builds a new map, so callers may edit it. Iteration order follows the put
        // order of the case.
        Map<BoneType, BoneTransform> out = new LinkedHashMap<>();
        // This switch has no default, so a constant added without its own case gets an empty map
        // instead of a compile error.
        switch (this) {
            case REST -> {
                // Everything zero — just builds the map of all six bones so the caller
                // can clear any leftover rotations.
                for (BoneType bone : new BoneType[]{
                        BoneType.HEAD, BoneType.BODY,
                        BoneType.RIGHT_ARM, BoneType.LEFT_ARM,
                        BoneType.RIGHT_LEG, BoneType.LEFT_LEG
                }) {
                    // Only REST uses IDENTITY for all six bones, so its map is the only one that
                    // covers every bone.
                    out.put(bone, BoneTransform.IDENTITY);
                }
            }
            case SITTING -> {
                // Every bone gets the same Y offset of 12, so the whole model drops as one piece.
                // Only the arms and legs rotate as well.
                float d = SIT_DROP;
                out.put(BoneType.HEAD,      pos(0, d, 0));
                out.put(BoneType.BODY,      pos(0, d, 0));                              // lower torso too
                out.put(BoneType.RIGHT_ARM, rotPos(-12, 0, +3, 0, d,  0));              // hands resting on lap
                out.put(BoneType.LEFT_ARM,  rotPos(-12, 0, -3, 0, d,  0));
                // The legs mirror each other: the left side negates the right side's Y and Z.
                out.put(BoneType.RIGHT_LEG, rotPos(-85, +18, +5, 0, d, 0));             // right leg extended forward
                out.put(BoneType.LEFT_LEG,  rotPos(-85, -18, -5, 0, d, 0));
            }
            case CROUCHING -> {
                // Torso tilts forward and every bone is offset by ~6 px so the
                // model reads as lower to the ground.
                float d = 6f;
                // This follows the SITTING pattern at half the drop, with all six bones sharing d
                // = 6.
                out.put(BoneType.BODY,      rotPos(28, 0, 0, 0, d, 0));                  // torso pitched forward ~28°
                out.put(BoneType.HEAD,      rotPos(-18, 0, 0, 0, d, 0));                 // slight compensating chin tuck
                out.put(BoneType.RIGHT_ARM, rotPos(18, 0, 0, 0, d, 0));                  // arms hang past knees
                out.put(BoneType.LEFT_ARM,  rotPos(18, 0, 0, 0, d, 0));
                // Legs: X=-25° bends them forward; Y=±6° splays them slightly outward.
                out.put(BoneType.RIGHT_LEG, rotPos(-25, 6, 0, 0, d, 0));
                out.put(BoneType.LEFT_LEG,  rotPos(-25, -6, 0, 0, d, 0));
            }
            case ATTACK -> {
                // Sword swing:
                //   TORSO X=0,  Y=-18 (turns right), Z=0
                //   HEAD  X=0,  Y=+18 (faces forward, compensates twist)
                //   RIGHT ARM X=-125 (raised forward), Y=0, Z=-10 (slight outward)
                //   LEGS  X=-25 / +20 (asymmetric stance)
                out.put(BoneType.BODY,      rot(0, -18, 0));
                out.put(BoneType.HEAD,      rot(0, +18, 0));
                out.put(BoneType.RIGHT_ARM, rot(-125, 0, -10));
                out.put(BoneType.LEFT_ARM,  rot(-35, 0, 0));       // slight forward
                out.put(BoneType.RIGHT_LEG, rot(-25, 0, 0));
                out.put(BoneType.LEFT_LEG,  rot(20, 0, 0));
            }
            case EPIC -> {
                // Wide arms spread, chin slightly up, triumphant.
                out.put(BoneType.HEAD,      rot(-15, 0, 0));               // chin up ~15°
                out.put(BoneType.BODY,      rot(-6, 0, 0));                // slight chest expansion
                // The arms mirror each other: Z is +30 on the right and -30 on the left.
                out.put(BoneType.RIGHT_ARM, rot(-150, 0, 30));             // raised out + slightly back
                out.put(BoneType.LEFT_ARM,  rot(-150, 0, -30));
                out.put(BoneType.RIGHT_LEG, rot(0, 0, 8));                 // hips outward
                out.put(BoneType.LEFT_LEG,  rot(0, 0, -8));
            }
            case FIGHTING -> {
                // Ready / idle combat stance — slight lean, arms guarded, legs offset.
                out.put(BoneType.BODY,      rot(6, -12, 0));               // torso leaned forward, slight twist
                out.put(BoneType.RIGHT_ARM, rot(-75, -20, -8));            // right arm up, hand near chin
                out.put(BoneType.LEFT_ARM,  rot(-75, +20, +8));
                out.put(BoneType.RIGHT_LEG, rot(-18, 0, 0));               // back foot planted
                out.put(BoneType.LEFT_LEG,  rot(+15, 0, 0));               // front foot forward
            }
            // WAVING, POINTING, HANDS_UP and T_POSE list only arm bones, so every other bone is
            // absent from the map.
            case WAVING -> {
                // Right arm raised high with a small outward Z tilt.
                out.put(BoneType.RIGHT_ARM, rot(-150, 0, -18));
            }
            case POINTING -> {
                // Extend right arm forward, horizontal-ish.
                out.put(BoneType.RIGHT_ARM, rot(-95, 0, 0));
            }
            case HANDS_UP -> {
                // Surrender pose — both arms raised overhead.
                out.put(BoneType.RIGHT_ARM, rot(-170, 0, -10));
                out.put(BoneType.LEFT_ARM,  rot(-170, 0, +10));
            }
            case T_POSE -> {
                // Both arms locked out horizontally.
                out.put(BoneType.RIGHT_ARM, rot(0, 0, 90));
                out.put(BoneType.LEFT_ARM,  rot(0, 0, -90));
            }
        }
        return out;
    }

    /**
     * Rotation only, with position left at zero. The last three arguments are 1 in every helper
     * here.
     */
    private static BoneTransform rot(float rx, float ry, float rz) {
        return new BoneTransform(rx, ry, rz, 0, 0, 0, 1, 1, 1);
    }

    /**
     * Position only, with rotation left at zero.
     */
    private static BoneTransform pos(float px, float py, float pz) {
        return new BoneTransform(0, 0, 0, px, py, pz, 1, 1, 1);
    }

    private static BoneTransform rotPos(float rx, float ry, float rz,
                                         float px, float py, float pz) {
        return new BoneTransform(rx, ry, rz, px, py, pz, 1, 1, 1);
    }
}
