/*
 * Lists the two eye rig sizes, each tying a key to model, pose-set and default-texture names, and
 * lets callers cycle through them or look one up by key.
 */
package fr.evvirel.narrativecraft.narrative.eyes;

public enum EyeRigVariant {
    PX1("1px", "eyes_1px", "poses_1px", "default_1px"),
    PX2("2px", "eyes_2px", "poses_2px", "default_2px");

    private final String key;
    private final String model;
    private final String poses;
    private final String defaultTexture;

    EyeRigVariant(String key, String model, String poses, String defaultTexture) {
        this.key = key;
        this.model = model;
        this.poses = poses;
        this.defaultTexture = defaultTexture;
    }

    public String getKey() {
        return key;
    }

    public String getModel() {
        return model;
    }

    public String getPoses() {
        return poses;
    }

    public String getDefaultTexture() {
        return defaultTexture;
    }

    public String getTranslationKey() {
        // PX1 yields screen.eyes.variant.1px.
        return "screen.eyes.variant." + key;
    }

    /**
     * Wraps at the end, so PX2.next() is PX1.
     */
    public EyeRigVariant next() {
        EyeRigVariant[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Unknown or null keys fall back to PX1 rather than failing.
     */
    public static EyeRigVariant fromKey(String key) {
        for (EyeRigVariant variant : values()) {
            if (variant.key.equals(key)) {
                return variant;
            }
        }
        return PX1;
    }
}
