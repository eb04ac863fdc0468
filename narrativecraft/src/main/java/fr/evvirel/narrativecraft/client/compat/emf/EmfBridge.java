/*
 * Checks once whether EMF's API class exists and forwards calls to EmfBridgeImpl only if it does,
 * so the class that imports EMF is never used without it.
 */
package fr.evvirel.narrativecraft.client.compat.emf;

import net.minecraft.world.entity.Entity;

public final class EmfBridge {

    public static final boolean AVAILABLE = detect();

    private EmfBridge() {
    }

    private static boolean detect() {
        try {
            Class.forName("traben.entity_model_features.EMFAnimationApi");
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
    public static void syncVanillaLock(Entity entity, boolean posed) {
        // Null entities are skipped; the impl calls EMF only when the posed state changes.
        if (!AVAILABLE || entity == null) return;
        EmfBridgeImpl.sync(entity, posed);
    }

    public static void reset() {
        if (!AVAILABLE) return;
        EmfBridgeImpl.reset();
    }
}
