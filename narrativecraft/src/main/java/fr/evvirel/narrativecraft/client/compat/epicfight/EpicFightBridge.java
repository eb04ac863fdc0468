/*
 * Guards every call into EpicFightBridgeImpl behind a one-time class lookup, so the Epic Fight
 * classes are only touched when that library is loaded. Each public method returns early when
 * AVAILABLE is false. Any Throwable from the implementation is swallowed, and the method returns
 * null or does nothing instead. reassertForRender reads the stored state from ClientEpicFightStore
 * and replays it each time it is called.
 */
package fr.evvirel.narrativecraft.client.compat.epicfight;

import fr.evvirel.narrativecraft.compat.epicfight.EpicFightAnimState;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class EpicFightBridge {

    /**
     * Computed once at class load. A missing class, including a linkage error, yields false.
     */
    public static final boolean AVAILABLE = detect();

    private EpicFightBridge() {}

    /**
     * Matches by substring, so "living/fall" also matches a longer path such as
     * "living/fall_loop". A null path yields false.
     */
    public static boolean isAirborneMotion(String path) {
        return path != null
                && (path.contains("living/fall")
                        || path.contains("living/fly")
                        || path.contains("living/float")
                        || path.contains("living/creative_fly")
                        || path.contains("living/creative_idle")
                        || path.contains("living/jump"));
    }

    private static boolean detect() {
        try {
            Class.forName("yesman.epicfight.world.capabilities.EpicFightCapabilities");
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static EpicFightAnimState capture(AbstractClientPlayer player) {
        if (!AVAILABLE || player == null) return null;
        try {
            return EpicFightBridgeImpl.capture(player);
        } catch (Throwable t) {
            return null;
        }
    }

    public static void applyReplay(int entityId, EpicFightAnimState state) {
        if (!AVAILABLE || state == null) return;
        try {
            EpicFightBridgeImpl.applyReplay(entityId, state);
        } catch (Throwable ignored) {}
    }

    public static void reassertForRender(LivingEntity entity) {
        if (!AVAILABLE || entity == null) return;
        try {
            EpicFightAnimState state = ClientEpicFightStore.getState(entity.m_19879_());
            // Inactive and render-only states carry nothing to replay, so they are skipped here.
            if (state == null || !state.isActive() || state.isRenderOnly()) {
                return;
            }
            EpicFightBridgeImpl.applyReplay(entity.m_19879_(), state);
        } catch (Throwable ignored) {}
    }

    public static void reset() {
        if (!AVAILABLE) return;
        try {
            EpicFightBridgeImpl.reset();
        } catch (Throwable ignored) {}
    }
}
