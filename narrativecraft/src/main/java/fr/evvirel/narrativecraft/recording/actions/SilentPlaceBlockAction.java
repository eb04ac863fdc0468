/*
 * Places a block state at a position during playback, either by sending
 * ClientboundBlockUpdatePackets to the session's targeted players only or by passing the state to
 * the level's m_7731_ with flag 3. In both cases the session then records the state for this tick.
 * Rewinding builds a copy of this action that holds the state the session reports for the position
 * at this tick and keeps the onlyServerSide flag.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

public class SilentPlaceBlockAction extends DataBlockAction {
    public static final String ID = "silent_place_block";

    /**
     * When true, execute skips the targeted-players path and always goes through the level, even
     * in a player-specific session.
     */
    private boolean onlyServerSide;

    public SilentPlaceBlockAction(int tick) {
        super(tick);
    }

    public SilentPlaceBlockAction(int tick, BlockPos blockPos, BlockState blockState) {
        super(tick, blockPos, blockState);
    }

    @Override
    public List<AbstractAction> createRewindSnapshot(IPlaybackContext context, IPlaybackSession session) {
        // The snapshot reuses this class, so replaying it during rewind takes the same
        // packet-or-level branch as the original.
        BlockState previous = session.getBlockStateAtTick(blockPos, tick);
        SilentPlaceBlockAction snapshot = new SilentPlaceBlockAction(tick, blockPos, previous);
        snapshot.setOnlyServerSide(this.onlyServerSide);
        return List.of(snapshot);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        ServerLevel level = session.getLevel();
        // Example: a player-specific session with onlyServerSide false only sends packets and
        // never calls m_7731_; with onlyServerSide true, or in a session that is not
        // player-specific, the level path runs instead.
        if (session.forSpecificPlayers() && !this.onlyServerSide) {
            for (ServerPlayer player : session.getTargetedPlayers()) {
                player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(this.blockPos, this.blockState));
            }
        } else {
            level.m_7731_(this.blockPos, this.blockState, 3);
        }
        // Recorded on both branches, whichever way the state was applied.
        session.recordBlockState(this.tick, this.blockPos, this.blockState);
        return ActionResult.OK;
    }

    public boolean isOnlyServerSide() {
        return this.onlyServerSide;
    }

    public void setOnlyServerSide(boolean onlyServerSide) {
        this.onlyServerSide = onlyServerSide;
    }
}
