/*
 * Replays a right click on a block through a FakePlayer, keeping the block position and whether
 * the off hand was used. On playback the hand is rebuilt from that flag and a hit is built on the
 * block. Then the block's current state in the session's level handles the use. Any other context
 * entity gets IGNORED.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;
import fr.evvirel.narrativecraft.utils.FakePlayer;

import java.io.IOException;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A right click on a block (a door, a lever, a chest...), replayed by a FakePlayer.
 */
public class RightClickBlockAction extends AbstractAction {

    public static final String ID = "right_click_block";

    private BlockPos blockPos;
    /**
     * True for the off hand, false for the main hand.
     */
    private boolean offhand;

    public RightClickBlockAction(int tick, BlockPos blockPos, InteractionHand hand) {
        super(tick);
        this.blockPos = blockPos;
        this.offhand = hand == InteractionHand.OFF_HAND;
    }

    public RightClickBlockAction(int tick) {
        super(tick);
    }

    /** A main-hand click on the block. */
    public static RightClickBlockAction defaultInstance(int tick, BlockPos blockPos) {
        return new RightClickBlockAction(tick, blockPos, InteractionHand.MAIN_HAND);
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        writer.addBlockPos(blockPos);
        writer.addBoolean(offhand);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        blockPos = reader.readBlockPos();
        offhand = reader.readBoolean();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        if (!(context.getEntity() instanceof FakePlayer player)) return ActionResult.IGNORED;
        InteractionHand hand = offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        // Only the position and hand are recorded, so the hit is rebuilt at a point taken from the
        // block position, always on the UP face, with false as last argument; the face of the
        // original click is not kept.
        BlockHitResult hit = new BlockHitResult(blockPos.m_252807_(), Direction.UP, blockPos, false);
        // The outcome of the use is dropped, so OK is returned whatever the block did.
        session.getLevel().m_8055_(blockPos).m_60664_(session.getLevel(), player, hand, hit);
        return ActionResult.OK;
    }
}
