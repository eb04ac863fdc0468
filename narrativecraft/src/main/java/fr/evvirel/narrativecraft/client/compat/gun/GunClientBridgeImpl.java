package fr.evvirel.narrativecraft.client.compat.gun;

import com.tacz.guns.client.model.functional.MuzzleFlashRender;

import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientNpcEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * Holds the direct TACZ references. It is only reached through GunClientBridge once TACZ is
 * detected.
 */
final class GunClientBridgeImpl {

    private GunClientBridgeImpl() {}

    static void onActorShot(Entity shooter) {
        // the local player is left to TACZ itself, only NPC actors are handled here
        if (shooter == Minecraft.m_91087_().f_91074_) {
            return;
        }
        // Entities that are not cutscene NPCs get no stamp and no flash.
        if (!ClientNpcEntities.contains(shooter.m_19879_())) {
            return;
        }
        // The stamp lets beginHandRender see this shot for the next 80 ms.
        ClientGunShotStore.mark(shooter.m_19879_());
        MuzzleFlashRender.onShoot();
    }

    static void beginHandRender(Entity holder) {
        // As in onActorShot, the local player is left to TACZ.
        if (holder == Minecraft.m_91087_().f_91074_) {
            return;
        }
        // only entities tracked as cutscene NPCs
        if (!ClientNpcEntities.contains(holder.m_19879_())) {
        	return;
        }
        // only an NPC that fired recently
        if (!ClientGunShotStore.firedRecently(holder.m_19879_())) {
        	return;
        }
        // makes TACZ render the muzzle flash as for the local player
        MuzzleFlashRender.isSelf = true;
    }

}
