package fr.evvirel.narrativecraft.events.server;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.recording.actions.RightClickBlockAction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

public class OnRightClickBlockEvent {

    /**
     * For a player being recorded, adds a RightClickBlockAction and keeps the block, so that
     * closing the container it opened is recorded too.
     */
    public static void onRightClickBlock(ServerPlayer player, BlockPos blockPos, InteractionHand hand) {
        var data = NarrativeCraftMod.getInstance().getRecordingManager().getRecordingEntityData(player);
        if(data == null) return;
        data.addAction(new RightClickBlockAction(data.getRecordingTick(), blockPos, hand));
        data.setLastInteractedBlockPos(blockPos);
    }

}
