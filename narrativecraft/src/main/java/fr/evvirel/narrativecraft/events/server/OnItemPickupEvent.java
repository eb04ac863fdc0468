/*
 * Holds the recording and blocking logic for item pickups. onPickup appends an ItemPickupAction to
 * a recorded player's data. canPickup reports whether an item entity may be picked up at all by
 * checking it against every playback that is currently running.
 */
package fr.evvirel.narrativecraft.events.server;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.editors.cutscene.CutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.managers.PlayerSessionManager;
import fr.evvirel.narrativecraft.managers.RecordingManager;
import fr.evvirel.narrativecraft.playback.Playback;
import fr.evvirel.narrativecraft.recording.actions.ItemPickupAction;
import fr.evvirel.narrativecraft.session.PlayerSession;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;

public class OnItemPickupEvent {

    public static void onPickup(ServerPlayer player, ItemEntity itemEntity) {
        RecordingManager recordingManager = NarrativeCraftMod.getInstance().getRecordingManager();
        var data = recordingManager.getRecordingEntityData(player);
        if(data != null) {
            // markEntityAsTracked registers the item with the player's recording, and its result
            // is what the action stores to refer to that item.
            data.addAction(new ItemPickupAction(data.getRecordingTick(), data.getRecording().markEntityAsTracked(itemEntity), itemEntity.m_32055_().m_41613_()));
        }
    }

    /**
     * Returns false as soon as any active playback, or any playback held by a cutscene maker
     * editor in any player session, claims the item; with no playbacks anywhere it returns true.
     */
    public static boolean canPickup(ItemEntity itemEntity) {
        for(Playback playback : NarrativeCraftMod.getInstance().getPlaybackManager().getActivePlaybacks()) {
            if(playback.entityFromPlayback(itemEntity)) {
                return false;
            }
        }

        PlayerSessionManager playerSessionManager = NarrativeCraftMod.getInstance().getPlayerSessionManager();
        for(PlayerSession playerSession : playerSessionManager.getList()) {
            CutsceneMakerEditorMaker cutsceneMakerEditorMaker = playerSessionManager.getEditor(playerSession.getPlayer(), CutsceneMakerEditorMaker.class);
            // Sessions without a cutscene maker editor open are skipped.
            if(cutsceneMakerEditorMaker == null) continue;
            for(Playback playback : cutsceneMakerEditorMaker.getPlaybacks()) {
                if(playback.entityFromPlayback(itemEntity)) {
                    return false;
                }
            }
        }
        return true;
    }

}
