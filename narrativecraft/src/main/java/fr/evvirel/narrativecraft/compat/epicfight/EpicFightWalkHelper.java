package fr.evvirel.narrativecraft.compat.epicfight;

import fr.evvirel.narrativecraft.client.compat.epicfight.EpicFightRenderSuppressor;

import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;

/**
 * Helper for code that only holds an untyped Epic Fight patch object and needs
 * to ask NarrativeCraft's render suppressor about its entity.
 */
public final class EpicFightWalkHelper {
    private EpicFightWalkHelper() {}

    /**
     * Returns {@code true} when the given object is an Epic Fight entity patch
     * whose entity is a moving cutscene actor.
     */
    public static boolean shouldForceMoving(Object patch) {
        // Anything that is not an EntityPatch, including null, yields false.
        if (patch instanceof EntityPatch<?> ep) {
            return EpicFightRenderSuppressor.isMovingCutsceneActor(ep.getOriginal());
        }
        return false;
    }

}
