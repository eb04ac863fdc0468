/*
 * A three-way mode, stored as its ordinal, that decides lockToVanillaModel: FORCE_PACK never
 * locks, FORCE_POSE always locks, and AUTO locks only when the posed flag is true.
 */
package fr.evvirel.narrativecraft.narrative.cutscene.animation;

public enum FreshAnimMode {

    AUTO,
    FORCE_PACK,
    FORCE_POSE;

    /**
     * Out-of-range ids fall back to AUTO. Because ids are ordinals, reordering the constants
     * changes what stored ids mean.
     */
    public static FreshAnimMode byId(int id) {
        FreshAnimMode[] values = values();
        return id >= 0 && id < values.length ? values[id] : AUTO;
    }

    public int id() {
        return ordinal();
    }

    public boolean lockToVanillaModel(boolean posed) {
        return switch (this) {
            case FORCE_PACK -> false;
            case FORCE_POSE -> true;
            case AUTO -> posed;
        };
    }

    public String translationKey() {
        return switch (this) {
            case FORCE_PACK -> "screen.cutscene.fresh_anim.force_pack";
            case FORCE_POSE -> "screen.cutscene.fresh_anim.force_pose";
            case AUTO -> "screen.cutscene.fresh_anim.auto";
        };
    }
}
