/*
 * Lists the modes eyes can follow, each tied to a short string key that feeds both key lookup and
 * a translation key; next() cycles through the modes in declaration order.
 */
package fr.evvirel.narrativecraft.narrative.eyes;

public enum EyesFollowMode {
    NONE("none"),
    PLAYER("player"),
    HEAD("head");

    private final String key;

    EyesFollowMode(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getTranslationKey() {
        return "screen.eyes.follow." + key;
    }

    public EyesFollowMode next() {
        EyesFollowMode[] values = values();
        // Wraps with modulo, so HEAD (ordinal 2) gives (2+1)%3 = 0, which is NONE.
        return values[(this.ordinal() + 1) % values.length];
    }

    public static EyesFollowMode fromKey(String key) {
        for (EyesFollowMode mode : values()) {
            if (mode.key.equals(key)) {
                return mode;
            }
        }
        // An unknown or null key falls back to NONE instead of failing.
        return NONE;
    }
}
