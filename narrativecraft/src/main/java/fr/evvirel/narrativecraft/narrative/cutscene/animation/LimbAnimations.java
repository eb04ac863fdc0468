package fr.evvirel.narrativecraft.narrative.cutscene.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of user-saved (custom) limb animations.
 * List the custom animations with {@link #allCustom()} and resolve one by id with {@link #get(String)}.
 */
public final class LimbAnimations {

    /**
     * A static map keyed by id that keeps insertion order. Re-putting an existing id keeps its
     * original position.
     */
    private static final Map<String, LimbAnimation> CUSTOM = new LinkedHashMap<>();

    private LimbAnimations() {
    }

    /** Resolves a custom animation by id, or {@code null} if unknown. */
    public static LimbAnimation get(String id) {
        return id == null ? null : CUSTOM.get(id);
    }

    /** All registered custom animations, in registration order. */
    public static List<LimbAnimation> allCustom() {
        // Returns a copy, so callers cannot alter the registry through it.
        return new ArrayList<>(CUSTOM.values());
    }

    public static void putCustom(LimbAnimation animation) {
        // An animation with an existing id replaces the old entry.
        CUSTOM.put(animation.getId(), animation);
    }

    public static void removeCustom(String id) {
        CUSTOM.remove(id);
    }

    /** Clears all custom registrations. */
    public static void clearCustom() {
        CUSTOM.clear();
    }
}
