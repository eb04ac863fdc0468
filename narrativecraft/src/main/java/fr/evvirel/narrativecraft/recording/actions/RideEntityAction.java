/*
 * Marks the tick an entity mounted another recorded entity, keeping the vehicle's recording id as
 * its one int of payload. On playback the vehicle is looked up in the session and the context
 * entity is mounted on it. A rewind undoes it with a dismount at the same tick.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;
import java.util.List;

import net.minecraft.world.entity.Entity;

/**
 * The tick at which an entity got on another recorded entity, named by its recording id.
 */
public class RideEntityAction extends AbstractAction {

    public static final String ID = "ride_entity";

    /**
     * -1 until the full constructor or read sets it.
     */
    private int vehicleRecordingId = -1;

    public RideEntityAction(int tick, int vehicleRecordingId) {
        super(tick);
        this.vehicleRecordingId = vehicleRecordingId;
    }

    public RideEntityAction(int tick) {
        super(tick);
    }

    @Override
    public List<AbstractAction> createRewindSnapshot(IPlaybackContext context, IPlaybackSession session) {
        // Rewinding past this tick leaves the rider off its vehicle.
        return List.of(new StopRideEntityAction(tick));
    }

    @Override
    public boolean differs(AbstractAction other) {
        return !(other instanceof RideEntityAction that) || vehicleRecordingId != that.vehicleRecordingId;
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        writer.addInt(vehicleRecordingId);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        vehicleRecordingId = reader.readInt();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        Entity vehicle = session.getEntityByRecordingId(vehicleRecordingId);
        // When the session has no entity under that id, the ride is skipped with IGNORED.
        if (vehicle == null) return ActionResult.IGNORED;
        // Only the vehicle is checked; the context entity is expected to be present.
        context.getEntity().m_7998_(vehicle, true);
        return ActionResult.OK;
    }
}
