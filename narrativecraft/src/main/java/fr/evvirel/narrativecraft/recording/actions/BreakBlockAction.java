/*
 * Replays and serializes the breaking of one block, holding only its position. On playback it
 * either sends block updates to the players a session targets or changes the session's level. On
 * both paths it logs the new state in the session's block history. Its rewind snapshot reads that
 * history back to rebuild what stood there.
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
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

/**
 * A block broken at a position. Like a placement, it goes out as packets for a targeted session
 * and to the level otherwise; nothing drops.
 */
public class BreakBlockAction extends AbstractAction {

    public static final String ID = "break_block";

    /**
     * Null until the position constructor or read fills it.
     */
    private BlockPos blockPos;

    public BreakBlockAction(int tick, BlockPos blockPos) {
        super(tick);
        this.blockPos = blockPos;
    }

    public BreakBlockAction(int tick) {
        super(tick);
    }

    /** Rewinding puts the block that stood there back, silently. */
    @Override
    public List<AbstractAction> createRewindSnapshot(IPlaybackContext context, IPlaybackSession session) {
        // The state comes from the session's per-tick block history at this position, which
        // execute feeds through recordBlockState, and the snapshot keeps this action's tick.
        return List.of(new SilentPlaceBlockAction(tick, blockPos, session.getBlockStateAtTick(blockPos, tick)));
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        // The position is the whole payload, so read takes back exactly one block position.
        writer.addBlockPos(blockPos);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        blockPos = reader.readBlockPos();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        // For a targeted session the level is left untouched and only the listed players' clients
        // get the update.
        if (session.forSpecificPlayers()) {
            for (ServerPlayer player : session.getTargetedPlayers()) {
                player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(blockPos, Blocks.f_50016_.m_49966_()));
            }
        } else {
            session.getLevel().m_46961_(blockPos, false);
        }
        // The same state the packets carry is recorded on both paths, so the history matches what
        // was shown.
        session.recordBlockState(tick, blockPos, Blocks.f_50016_.m_49966_());
        return ActionResult.OK;
    }
}
