/*
 * Replays a held item being used on one face of a block through a FakePlayer. It keeps the
 * position, the face and whether the off hand was used. On playback it builds a hit on that face
 * and uses whatever the fake player holds in the chosen hand. Any other context entity gets
 * IGNORED.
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
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A held item used on a block face (flint and steel, a hoe, a bucket...), replayed by a
 * FakePlayer.
 */
public class UseItemOnBlockAction extends AbstractAction {

    public static final String ID = "use_item_on_block";

    private BlockPos blockPos;
    /**
     * UP until the full constructor or read replaces it.
     */
    private Direction direction = Direction.UP;
    private boolean offhand;

    public UseItemOnBlockAction(int tick, BlockPos blockPos, Direction direction, InteractionHand hand) {
        super(tick);
        this.blockPos = blockPos;
        this.direction = direction;
        this.offhand = hand == InteractionHand.OFF_HAND;
    }

    public UseItemOnBlockAction(int tick) {
        super(tick);
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        writer.addBlockPos(blockPos);
        // The face goes out by enum name, so read throws IllegalArgumentException through valueOf
        // if the name is not a Direction constant.
        writer.addString(direction.name());
        writer.addBoolean(offhand);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        blockPos = reader.readBlockPos();
        direction = Direction.valueOf(reader.readString());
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
        // Unlike RightClickBlockAction the recorded face is used; e.g. a use on the NORTH face
        // replays on NORTH.
        BlockHitResult hit = new BlockHitResult(blockPos.m_252807_(), direction, blockPos, false);
        // No item is recorded, so the stack in the fake player's chosen hand at playback time
        // decides the outcome, and the result of the use is dropped.
        player.m_21120_(hand).m_41661_(new UseOnContext(player, hand, hit));
        return ActionResult.OK;
    }
}
