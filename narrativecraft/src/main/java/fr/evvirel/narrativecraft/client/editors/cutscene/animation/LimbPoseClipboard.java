package fr.evvirel.narrativecraft.client.editors.cutscene.animation;

import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneType;

import java.util.HashMap;
import java.util.Map;

public final class LimbPoseClipboard {

    /**
     * A single shared pose, replaced on every copy.
     */
    private static final Map<BoneType, BoneTransform> POSE = new HashMap<>();

    private LimbPoseClipboard() {}

    /** Remembers the given limb pose (a defensive copy). */
    public static void copy(Map<BoneType, BoneTransform> pose) {
        // Clearing first stops bones missing from the new pose from lingering; a null pose leaves
        // the clipboard empty.
        POSE.clear();
        if (pose != null) {
            POSE.putAll(pose);
        }
    }

    public static boolean isEmpty() {
        return POSE.isEmpty();
    }

    /** A copy of the remembered pose (empty if none). */
    public static Map<BoneType, BoneTransform> get() {
        return new HashMap<>(POSE);
    }
}
