/*
 * Holds per-entity animation state on the client, keyed by entity id, plus a capturing flag.
 * putState writes STATES and STAMPS together, so each stored state carries the tick at which it
 * was stored. getStateStamp reports NO_STAMP when no stamp exists. clearStates empties both maps
 * at once. Concurrent maps let separate threads read and write entries without extra locking.
 */
package fr.evvirel.narrativecraft.client.compat.epicfight;

import fr.evvirel.narrativecraft.compat.epicfight.EpicFightAnimState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

public final class ClientEpicFightStore {

    private static boolean capturing;
    private static final Map<Integer, EpicFightAnimState> STATES = new ConcurrentHashMap<>();
    private static final Map<Integer, Long> STAMPS = new ConcurrentHashMap<>();
    /**
     * Sentinel meaning no stamp was recorded. Readers must compare against it before doing any
     * tick arithmetic.
     */
    public static final long NO_STAMP = Long.MIN_VALUE;

    private ClientEpicFightStore() {}

    public static boolean isCapturing() {
        return capturing;
    }

    public static void setCapturing(boolean value) {
        capturing = value;
    }

    /**
     * A null state removes the entity from both maps, so a stamp never outlives its state.
     */
    public static void putState(int entityId, EpicFightAnimState state) {
        if (state == null) {
            STATES.remove(entityId);
            STAMPS.remove(entityId);
        } else {
            STATES.put(entityId, state);
            STAMPS.put(entityId, currentGameTick());
        }
    }

    public static EpicFightAnimState getState(int entityId) {
        return STATES.get(entityId);
    }

    public static long getStateStamp(int entityId) {
        Long stamp = STAMPS.get(entityId);
        return stamp == null ? NO_STAMP : stamp;
    }

    private static long currentGameTick() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
    }

    public static boolean isEpicFightRendered(int entityId) {
        EpicFightAnimState state = STATES.get(entityId);
        return state != null && state.isActive();
    }

    public static void clearStates() {
        STATES.clear();
        STAMPS.clear();
    }
}
