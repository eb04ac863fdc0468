package fr.evvirel.narrativecraft.client.compat.emf;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

import traben.entity_model_features.EMFAnimationApi;
import traben.entity_model_features.utils.EMFEntity;

/**
 * The only class that imports EMF — keeps the bridge class free of compile-time references. Tracks which entities we locked so we can
 * release them, and we talk to EMF only on transitions.
 */
final class EmfBridgeImpl {

    private static final Set<Integer> LOCKED = ConcurrentHashMap.newKeySet();

    private EmfBridgeImpl() {
    }

    static void sync(Entity entity, boolean posed) {
        int id = entity.m_19879_();
        // Only real transitions reach EMF. Re-locking a locked id or releasing an unlocked one
        // returns here.
        if (posed == LOCKED.contains(id)) return;

        try {
            EMFEntity emf = EMFAnimationApi.emfEntityOf(entity);
            if (emf == null) return;
            if (posed) {
                EMFAnimationApi.lockEntityToVanillaModel(emf);
                LOCKED.add(id);
            } else {
                EMFAnimationApi.unlockEntityToVanillaModel(emf);
                LOCKED.remove(id);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Forgets tracked ids without unlocking them in EMF.
     */
    static void reset() {
        LOCKED.clear();
    }
}
