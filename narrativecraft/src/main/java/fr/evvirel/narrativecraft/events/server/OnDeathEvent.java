/*
 * Records a living entity's death: if the recording manager has data for it, the entity is marked
 * tracked and a DeathAction stamped with the recording's current tick is appended.
 */
package fr.evvirel.narrativecraft.events.server;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.recording.actions.DeathAction;

import net.minecraft.world.entity.LivingEntity;

public class OnDeathEvent {

    public static void onDeath(LivingEntity entity) {
        var recordingManager = NarrativeCraftMod.getInstance().getRecordingManager();
        var data = recordingManager.getRecordingEntityData(entity);
        if(data == null) return;
        data.markAsTracked();
        data.addAction(new DeathAction(data.getRecordingTick()));
    }

}
