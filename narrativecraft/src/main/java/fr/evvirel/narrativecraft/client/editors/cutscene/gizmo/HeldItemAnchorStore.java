/*
 * Remembers, per entity and hand, the last item position and pivot position given to `put`, so
 * `get` can return either one later. A later `put` for the same entity and hand replaces the
 * entry; nothing here removes entries.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.gizmo;

import java.util.HashMap;
import java.util.Map;

public final class HeldItemAnchorStore {

    private record Anchor(double[] item, double[] pivot) {
    }

    private static final Map<Long, Anchor> ANCHORS = new HashMap<>();

    private HeldItemAnchorStore() {
    }

    // Packs the entity id and the hand flag into one key
    private static long key(int entityId, boolean mainHand) {
        // The low bit holds the hand: entity 5 gives 10 for the off hand and 11 for the main hand.
        return ((long) entityId << 1) | (mainHand ? 1L : 0L);
    }

    public static void put(int entityId, boolean mainHand, double[] itemPos, double[] pivotPos) {
        ANCHORS.put(key(entityId, mainHand), new Anchor(itemPos, pivotPos));
    }


    public static double[] get(int entityId, boolean mainHand, boolean wantPivot) {
        Anchor a = ANCHORS.get(key(entityId, mainHand));
        // Returns null when nothing was stored for that entity and hand.
        return a == null ? null : (wantPivot ? a.pivot() : a.item());
    }
}
