/*
 * Decides how cutscene actors listed in ClientNpcEntities are rendered with respect to Epic Fight.
 * shouldSuppress and shouldForceEpicFightRender test the same conditions: m_20159_, posing via
 * limb poses or the bone gizmo, holding a gun, and an active stored state. For a listed entity
 * exactly one of the two is true; for an unlisted or null entity both are false.
 * isMovingCutsceneActor reports horizontal motion but excludes airborne Epic Fight replays.
 */
package fr.evvirel.narrativecraft.client.compat.epicfight;

import fr.evvirel.narrativecraft.client.editors.cutscene.animation.ClientActorMotion;
import fr.evvirel.narrativecraft.client.editors.cutscene.animation.ClientLimbPoseStore;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientBoneGizmo;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientNpcEntities;
import fr.evvirel.narrativecraft.compat.epicfight.EpicFightAnimState;
import fr.evvirel.narrativecraft.compat.gun.GunBridge;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class EpicFightRenderSuppressor {

    private EpicFightRenderSuppressor() {}

    public static boolean shouldSuppress(LivingEntity entity) {
        if (entity == null) return false;
        int id = entity.m_19879_();
        // Entities outside the cutscene actor set are never suppressed.
        if (!ClientNpcEntities.contains(id)) return false;
        if (entity.m_20159_()) return true;
        if (isBeingPosed(id)) return true;
        if (GunBridge.isHoldingGun(entity)) return true;
        // Listed actors without an active stored Epic Fight state are suppressed as well.
        return !ClientEpicFightStore.isEpicFightRendered(id);
    }

    public static boolean shouldForceEpicFightRender(LivingEntity entity) {
        if (entity == null) return false;
        int id = entity.m_19879_();
        return ClientNpcEntities.contains(id)
                && ClientEpicFightStore.isEpicFightRendered(id)
                && !entity.m_20159_()
                && !isBeingPosed(id)
                && !GunBridge.isHoldingGun(entity);
    }

    private static boolean isBeingPosed(int entityId) {
        // Either stored limb poses or a bone gizmo aimed at this entity counts as posing.
        if (ClientLimbPoseStore.getPoses(entityId) != null) return true;
        return ClientBoneGizmo.isActive() && ClientBoneGizmo.getTargetEntityId() == entityId;
    }

    public static boolean isCutsceneActor(Entity entity) {
        return entity != null && ClientNpcEntities.contains(entity.m_19879_());
    }

    public static boolean isMovingCutsceneActor(Entity entity) {
        if (entity == null) return false;
        int id = entity.m_19879_();
        if (entity.m_20159_()) return false;
        return ClientNpcEntities.contains(id)
                && ClientActorMotion.horizontalSpeed(id) > 0.02f
                && !isAirborneEpicFightReplay(id);
    }

    private static boolean isAirborneEpicFightReplay(int id) {
        EpicFightAnimState state = ClientEpicFightStore.getState(id);
        if (state == null || !state.isActive() || state.isRenderOnly()) return false;
        String name = state.getAnimationName();
        return name != null && EpicFightBridge.isAirborneMotion(name);
    }
}
