/*
 * Records that an entity closed a container at a block position, and replays the close only when
 * the playback entity is a FakePlayer. The position is the sole payload, written and read as one
 * block position. Rewinding swaps the close for a right-click on that same block.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;
import fr.evvirel.narrativecraft.utils.FakePlayer;

import java.io.IOException;
import java.util.List;

import net.minecraft.core.BlockPos;

public class CloseContainerAction extends AbstractAction {

    public static final String ID = "close_container";

    /**
     * Null after the tick-only constructor until read fills it; createRewindSnapshot returns an
     * empty list in that case.
     */
    private BlockPos blockPos;

    public CloseContainerAction(int tick, BlockPos blockPos) {
        super(tick);
        this.blockPos = blockPos;
    }

    public CloseContainerAction(int tick) {
        super(tick);
    }

    @Override
    public List<AbstractAction> createRewindSnapshot(IPlaybackContext context, IPlaybackSession session) {
        // Rewinding a close reopens the container by right-clicking its block again.
        if (blockPos == null) return List.of();
        return List.of(RightClickBlockAction.defaultInstance(tick, blockPos));
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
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
        if (context.getEntity() instanceof FakePlayer player) {
            // Calls m_9230_ on the fake player; blockPos plays no part here and is used only when
            // rewinding.
            player.m_9230_();
            return ActionResult.OK;
        }
        // Any other entity type, or a null entity, yields IGNORED rather than an error.
        return ActionResult.IGNORED;
    }
}
