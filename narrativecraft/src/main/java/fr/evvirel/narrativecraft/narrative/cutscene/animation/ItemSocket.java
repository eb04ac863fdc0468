/*
 * Selects which bone an item follows. HAND has no target bone, and fromOrdinal maps any unknown
 * ordinal to HAND.
 */
package fr.evvirel.narrativecraft.narrative.cutscene.animation;

public enum ItemSocket {

    HAND(null),
    HEAD(BoneType.HEAD),
    BODY(BoneType.BODY),
    RIGHT_ARM(BoneType.RIGHT_ARM),
    LEFT_ARM(BoneType.LEFT_ARM);

    private final BoneType targetBone;
    /**
     * Caching values() once means fromOrdinal does not copy the array on every call.
     */
    private static final ItemSocket[] VALUES = values();

    ItemSocket(BoneType targetBone) {
        this.targetBone = targetBone;
    }

    public BoneType getTargetBone() {
        return targetBone;
    }

    public static ItemSocket fromOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : HAND;
    }
}
