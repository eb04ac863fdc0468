package fr.evvirel.narrativecraft.client.editors.cutscene.animation;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Models (by identity) that have been posed by the cutscene-animation preview.
 */
public final class PosedModelTracker {

    /** Identity set so two distinct model instances never collide by {@code equals}. */
    private static final Set<Object> DIRTY = Collections.newSetFromMap(new IdentityHashMap<>());

    private PosedModelTracker() {}

    /** Records that this model was posed. */
    public static void markDirty(Object model) {
        // Null is ignored. Nothing in this class removes entries, so a model stays marked once
        // added.
        if (model != null) {
            DIRTY.add(model);
        }
    }

    /** Whether this model was recorded as posed. */
    public static boolean isDirty(Object model) {
        return model != null && DIRTY.contains(model);
    }
}
