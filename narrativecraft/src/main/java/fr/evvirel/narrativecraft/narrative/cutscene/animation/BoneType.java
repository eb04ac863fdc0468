/*
 * Names a bone by a string key, with eight built-in bones that carry fixed byte ids and
 * translation keys, plus custom bones created on demand. Every instance is stored in one
 * key-to-bone map, so each key maps to a single shared instance, and equals and hashCode depend on
 * the key alone.
 */
package fr.evvirel.narrativecraft.narrative.cutscene.animation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BoneType {

    /**
     * Declared before the built-in constants so that it already exists when their initializers
     * call builtin; placed below them, those puts would run against a null map. A concurrent map
     * allows lookups and new custom keys from more than one thread.
     */
    private static final Map<String, BoneType> INTERN = new ConcurrentHashMap<>();
    public static final BoneType HEAD = builtin((byte) 0, "head", "bone.head");
    public static final BoneType BODY = builtin((byte) 1, "body", "bone.body");
    public static final BoneType RIGHT_ARM = builtin((byte) 2, "right_arm", "bone.right_arm");
    public static final BoneType LEFT_ARM = builtin((byte) 3, "left_arm", "bone.left_arm");
    public static final BoneType RIGHT_LEG = builtin((byte) 4, "right_leg", "bone.right_leg");
    public static final BoneType LEFT_LEG = builtin((byte) 5, "left_leg", "bone.left_leg");
    public static final BoneType MAINHAND_ITEM = builtin((byte) 6, "mainhand_item", "bone.mainhand_item");
    public static final BoneType OFFHAND_ITEM = builtin((byte) 7, "offhand_item", "bone.offhand_item");

    private static final List<BoneType> BUILTINS = List.of(
            HEAD, BODY, RIGHT_ARM, LEFT_ARM, RIGHT_LEG, LEFT_LEG,
            MAINHAND_ITEM, OFFHAND_ITEM);

    private final byte id;
    private final String key;
    private final String translationKey;
    private final boolean custom;

    private BoneType(byte id, String key, String translationKey, boolean custom) {
        this.id = id;
        this.key = key;
        this.translationKey = translationKey;
        this.custom = custom;
    }

    private static BoneType builtin(byte id, String key, String translationKey) {
        BoneType bone = new BoneType(id, key, translationKey, false);
        INTERN.put(key, bone);
        return bone;
    }

    /**
     * Returns the built-in bone when the key matches one. Otherwise it returns the single custom
     * instance for that key, which has id -1 and a null translation key.
     */
    public static BoneType custom(String key) {
        return INTERN.computeIfAbsent(key, k -> new BoneType((byte) -1, k, null, true));
    }

    public static List<BoneType> builtins() {
        return BUILTINS;
    }

    /**
     * The identity comparison works because each key has only one instance.
     */
    public boolean isHeldItem() {
        return this == MAINHAND_ITEM || this == OFFHAND_ITEM;
    }

    public boolean isCustom() {
        return custom;
    }

    public byte getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    /**
     * Searches only the built-ins, so -1 or any other unknown id returns HEAD rather than null.
     */
    public static BoneType fromId(byte id) {
        for (BoneType bone : BUILTINS) if (bone.id == id) return bone;
        return HEAD;
    }

    /**
     * Performs the same lookup as custom, so reading an unknown key from saved data registers it
     * as a custom bone.
     */
    public static BoneType fromKey(String key) {
        return INTERN.computeIfAbsent(key, k -> new BoneType((byte) -1, k, null, true));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BoneType other && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
