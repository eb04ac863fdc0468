/*
 * Adds a HurtAction at the current recording tick whenever a recorded living entity is damaged.
 * The entity is marked tracked only when the damage source's causing entity is the recording's own
 * player.
 */
package fr.evvirel.narrativecraft.events.server;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.recording.Recording;
import fr.evvirel.narrativecraft.recording.actions.HurtAction;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class OnHurtEvent {

    public static void onHurt(LivingEntity entity, DamageSource damageSource) {
        var recordingManager = NarrativeCraftMod.getInstance().getRecordingManager();
        var data = recordingManager.getRecordingEntityData(entity);
        if(data == null) return;
        data.addAction(new HurtAction(data.getRecordingTick()));
        Recording recording = data.getRecording();
        Entity attacker = damageSource.m_7639_();
        // A null source entity still leaves the HurtAction in place; the match compares m_19879_
        // values, not object references.
        if(attacker != null && recording.getPlayer().m_19879_() == attacker.m_19879_()) {
            data.markAsTracked();
        }
    }

}
