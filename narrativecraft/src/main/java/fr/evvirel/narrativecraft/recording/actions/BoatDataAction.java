/*
 * Replays the two boat paddle flags sampled each tick by Recording, stored only when they change
 * since differs compares both flags. It writes and reads the flags as two booleans in that order,
 * and on execute applies them to the context's entity when it is a Boat. Rewinding re-executes it,
 * since shouldExecuteOnRewind returns true.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;

import net.minecraft.world.entity.vehicle.Boat;

/**
 * Which paddles of a boat move from a tick on.
 */
public class BoatDataAction extends AbstractAction {

    public static final String ID = "boat_data";

    private boolean leftPaddle;
    private boolean rightPaddle;

    public BoatDataAction(int tick, boolean leftPaddle, boolean rightPaddle) {
        super(tick);
        this.leftPaddle = leftPaddle;
        this.rightPaddle = rightPaddle;
    }

    /**
     * Leaves both flags false until read() sets them.
     */
    public BoatDataAction(int tick) {
        super(tick);
    }

    @Override
    public boolean differs(AbstractAction other) {
        // Any other action type counts as different, so a first sample is always stored.
        return !(other instanceof BoatDataAction that) || leftPaddle != that.leftPaddle || rightPaddle != that.rightPaddle;
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        // Left then right; read() must take them back in the same order.
        writer.addBoolean(leftPaddle);
        writer.addBoolean(rightPaddle);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        leftPaddle = reader.readBoolean();
        rightPaddle = reader.readBoolean();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        if (!(context.getEntity() instanceof Boat boat)) return ActionResult.IGNORED;
        boat.m_38339_(leftPaddle, rightPaddle);
        return ActionResult.OK;
    }

    @Override
    public boolean shouldExecuteOnRewind() {
        // Playback.rewindTo re-executes the latest boat_data action at or before the target,
        // restoring the paddles.
        return true;
    }
}
