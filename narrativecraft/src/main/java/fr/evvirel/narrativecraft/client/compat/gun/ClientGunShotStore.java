package fr.evvirel.narrativecraft.client.compat.gun;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records when an actor last fired, keyed by entity id, so a shot counts as recent for a short window.
 */
public final class ClientGunShotStore {

    /**
     * A shot stays recent for 80 ms, which is about five frames at 60 fps.
     */
    private static final long WINDOW_MS = 80L;
    private static final Map<Integer, Long> SHOTS = new ConcurrentHashMap<>();

    private ClientGunShotStore() {}

    public static void mark(int entityId) {
        SHOTS.put(entityId, System.currentTimeMillis());
    }

    public static boolean firedRecently(int entityId) {
        Long stamp = SHOTS.get(entityId);
        // The bound is inclusive, so a shot exactly 80 ms old still counts. An id that never fired
        // has no stamp and is never recent.
        return stamp != null && System.currentTimeMillis() - stamp <= WINDOW_MS;
    }

    public static void clear() {
        SHOTS.clear();
    }
}
