/*
 * Records a container close for a recorded player at the block position last stored as interacted
 * with, then clears that position.
 */
package fr.evvirel.narrativecraft.events.server;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.recording.actions.CloseContainerAction;

import net.minecraft.server.level.ServerPlayer;

public class OnPlayerCloseContainerEvent {

    public static void onCloseContainer(ServerPlayer player) {
        var recordingManager = NarrativeCraftMod.getInstance().getRecordingManager();
        var data = recordingManager.getRecordingEntityData(player);
        if(data == null) return;
        if(data.getLastInteractedBlockPos() == null) return;
        data.addAction(new CloseContainerAction(data.getRecordingTick(), data.getLastInteractedBlockPos()));
        // Clearing it means a second close with no new interaction in between records nothing.
        data.setLastInteractedBlockPos(null);
    }

}
