/*
 * Carries no data beyond its tick and on playback makes the context entity leave its vehicle;
 * RideEntityAction hands one out as its rewind snapshot.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;

/**
 * The tick at which an entity got off what it rode.
 */
public class StopRideEntityAction extends AbstractAction {

    public static final String ID = "stop_ride_entity";

    public StopRideEntityAction(int tick) {
        super(tick);
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        // There is no type or null check, so the context must hold an entity, and this call runs
        // even if that entity rides nothing.
        context.getEntity().m_8127_();
        return ActionResult.OK;
    }
}
