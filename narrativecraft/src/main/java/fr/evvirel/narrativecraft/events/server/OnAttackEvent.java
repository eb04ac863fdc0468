/*
 * Marks an attacked entity as tracked in its recording; entities the recording manager returns no
 * data for are left alone.
 */
package fr.evvirel.narrativecraft.events.server;

import fr.evvirel.narrativecraft.NarrativeCraftMod;

import net.minecraft.world.entity.Entity;

public class OnAttackEvent {

    public static void onAttack(Entity entity) {
        var recordingManager = NarrativeCraftMod.getInstance().getRecordingManager();
        var data = recordingManager.getRecordingEntityData(entity);
        if(data == null) return;
        data.markAsTracked();
    }

}
