/*
 * Replays an item use by a FakePlayer: the stored hand picks the stack from m_21120_, m_41764_ is
 * called on it with 2, and the stack's item then has m_7203_ called with the player's level, the
 * player and that hand. Only the off-hand flag is serialized, and spawn eggs and boats are
 * skipped.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;
import fr.evvirel.narrativecraft.utils.FakePlayer;

import java.io.IOException;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

public class UseItemAction extends AbstractAction {
    public static final String ID = "use_item";

    /**
     * True only for OFF_HAND; every other hand, and the tick-only constructor, maps to MAIN_HAND
     * in execute.
     */
    private boolean offhand;

    public UseItemAction(int tick, InteractionHand hand) {
        super(tick);
        this.offhand = hand == InteractionHand.OFF_HAND;
    }

    public UseItemAction(int tick) {
        super(tick);
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        writer.addBoolean(offhand);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        offhand = reader.readBoolean();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        // Only FakePlayer entities can replay the use; anything else is IGNORED.
        if(!(context.getEntity() instanceof FakePlayer fakePlayer)) return ActionResult.IGNORED;
        InteractionHand hand = offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack itemStack = fakePlayer.m_21120_(hand);
        Item item = itemStack.m_41720_();
        // Spawn eggs and boats return IGNORED before m_41764_ or m_7203_ run on their stack.
        if (item instanceof SpawnEggItem || item instanceof BoatItem) {
            return ActionResult.IGNORED;
        }
        itemStack.m_41764_(2);
        item.m_7203_(fakePlayer.m_9236_(), fakePlayer, hand);
        return ActionResult.OK;
    }
}
