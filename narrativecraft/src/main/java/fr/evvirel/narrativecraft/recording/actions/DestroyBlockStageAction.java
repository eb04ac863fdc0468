/*
 * Records one block-breaking progress value at a block position. It replays that value by sending
 * a ClientboundBlockDestructionPacket to the session's targeted players when forSpecificPlayers is
 * true, and otherwise to every player from the session level's m_6907_. differs compares position
 * and progress. Rewinding emits the same position with progress one lower.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockDestructionPacket;
import net.minecraft.server.level.ServerPlayer;

public class DestroyBlockStageAction extends AbstractAction {

    public static final String ID = "destroy_block_stage";

    private BlockPos blockPos;
    private int progress;

    public DestroyBlockStageAction(int tick, BlockPos blockPos, int progress) {
        super(tick);
        this.blockPos = blockPos;
        this.progress = progress;
    }

    public DestroyBlockStageAction(int tick) {
        super(tick);
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        writer.addBlockPos(blockPos);
        // Progress is stored in one byte and read masks it with 0xFF, so values 0 to 255
        // round-trip; for example, 200 is written as byte -56 and read back as 200.
        writer.addByte((byte) progress);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        blockPos = reader.readBlockPos();
        progress = reader.readByte() & 0xFF;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public List<AbstractAction> createRewindSnapshot(IPlaybackContext context, IPlaybackSession session) {
        // Steps progress back by one; for example, a recorded 5 rewinds to 4. No lower bound is
        // applied.
        return List.of(new DestroyBlockStageAction(tick, blockPos, progress - 1));
    }

    @Override
    public boolean differs(AbstractAction other) {
        // False for any other action type. For a DestroyBlockStageAction it is true when position
        // or progress changed. blockPos must be non-null, since equals is called on it.
        return other instanceof DestroyBlockStageAction that &&
                (!blockPos.equals(that.blockPos) || progress != that.progress);
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        // The value from m_19879_ becomes the packet's first argument, tying the progress to the
        // playback entity, so the context must hold an entity.
        int entityId = context.getEntity().m_19879_();
        var packet = new ClientboundBlockDestructionPacket(entityId, blockPos, progress);
        if (session.forSpecificPlayers()) {
            for (ServerPlayer player : session.getTargetedPlayers()) {
                player.f_8906_.m_9829_(packet);
            }
        } else {
            for (ServerPlayer player : session.getLevel().m_6907_()) {
                player.f_8906_.m_9829_(packet);
            }
        }
        return ActionResult.OK;
    }
}
