/*
 * Replays an arm swing by a living entity, keeping only whether it was the off hand. On playback
 * the boolean picks the hand. Non-living entities get IGNORED. It defines no rewind behavior or
 * change check of its own.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

/**
 * An arm swing, with the hand stored as a single flag.
 */
public class SwingAction extends AbstractAction {

    public static final String ID = "swing";

    /**
     * True for the off hand, false for the main hand.
     */
    private boolean offhand;

    public SwingAction(int tick, InteractionHand hand) {
        super(tick);
        this.offhand = hand == InteractionHand.OFF_HAND;
    }

    public SwingAction(int tick) {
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
        if (!(context.getEntity() instanceof LivingEntity living)) return ActionResult.IGNORED;
        // The second argument is always true; only the hand comes from the recording.
        living.m_21011_(offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, true);
        return ActionResult.OK;
    }
}
