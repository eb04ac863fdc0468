package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;
import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Seats (or dismounts, when no vehicle is recorded) an actor into a vehicle during playback. The
 * vehicle is resolved by recording id, falling back to its UUID when the id resolves to nothing.
 */
public class VehicleSeatAction extends AbstractAction {

    public static final String ID = "vehicle_seat";

    /** Recording id of the vehicle to seat into, or {@code -1} to dismount. */
    private int vehicleRecordingId;
    /** Seat position passed to the vehicle; ignored when dismounting. */
    private double seatX;
    private double seatY;
    private double seatZ;
    /**
     * Target vehicle's UUID, empty if unknown. Playback falls back on it to find the vehicle when
     * {@link #vehicleRecordingId} resolves to nothing.
     */
    private String vehicleUuid = "";

    /**
     * A position is used only when it has exactly three elements; a null or wrong-length array
     * seats at (0, 0, 0). A null UUID is stored as an empty string.
     */
    public VehicleSeatAction(int tick, int vehicleRecordingId, double[] seatPos, UUID vehicleUuid) {
        super(tick);
        this.vehicleRecordingId = vehicleRecordingId;
        this.seatX = seatPos != null && seatPos.length == 3 ? seatPos[0] : 0.0;
        this.seatY = seatPos != null && seatPos.length == 3 ? seatPos[1] : 0.0;
        this.seatZ = seatPos != null && seatPos.length == 3 ? seatPos[2] : 0.0;
        this.vehicleUuid = vehicleUuid == null ? "" : vehicleUuid.toString();
    }

    /**
     * Recording id -1 with an empty UUID is the state that execute treats as a dismount.
     */
    public VehicleSeatAction(int tick) {
        super(tick);
        this.vehicleRecordingId = -1;
    }

    @Override
    public boolean differs(AbstractAction abstractAction) {
        // Any other action type never counts as different.
        if (abstractAction instanceof VehicleSeatAction that) {
            return this.vehicleRecordingId != that.vehicleRecordingId
                    || this.seatX != that.seatX
                    || this.seatY != that.seatY
                    || this.seatZ != that.seatZ
                    || !this.vehicleUuid.equals(that.vehicleUuid);
        }
        return false;
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        // The field order here must match read exactly: int, three doubles, then the UUID string.
        writer.addInt(vehicleRecordingId);
        writer.addDouble(seatX);
        writer.addDouble(seatY);
        writer.addDouble(seatZ);
        writer.addString(vehicleUuid);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        vehicleRecordingId = reader.readInt();
        seatX = reader.readDouble();
        seatY = reader.readDouble();
        seatZ = reader.readDouble();
        vehicleUuid = reader.readString();
    }

    @Override
    public List<AbstractAction> createRewindSnapshot(IPlaybackContext context, IPlaybackSession playbackSession) {
        // Rewinding returns the actor to a dismounted state.
        return List.of(new VehicleSeatAction(tick));
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession playbackSession) {
        Entity driver = context.getEntity();
        if (driver == null) return ActionResult.IGNORED;

        // Dismount: no vehicle linked.
        if (vehicleRecordingId < 0 && vehicleUuid.isEmpty()) {
            VehicleBridge.forgetActorSeat(context);
            VehicleBridge.unseatActor(driver);
            return ActionResult.OK;
        }

        // A negative id skips the session lookup. The UUID fallback below needs a server level, so
        // it never runs client-side.
        Entity vehicle = vehicleRecordingId >= 0
                ? playbackSession.getEntityByRecordingId(vehicleRecordingId)
                : null;
        if (vehicle == null && !vehicleUuid.isEmpty() && driver.m_9236_() instanceof ServerLevel level) {
            try {
                // A malformed UUID string is swallowed and leaves the vehicle null.
                vehicle = VehicleBridge.findVehicleByUuid(level, UUID.fromString(vehicleUuid));
            } catch (IllegalArgumentException ignored) {
            }
        }
        double[] seatPos = new double[]{seatX, seatY, seatZ};

        // Remember the intended vehicle even when it can't be resolved below.
        UUID intent = null;
        // The recorded UUID wins over the resolved vehicle's internal UUID, which is used only
        // when no valid UUID was recorded.
        if (!vehicleUuid.isEmpty()) {
            try {
                intent = UUID.fromString(vehicleUuid);
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (intent == null && vehicle != null) {
            intent = VehicleBridge.getInternalUuid(vehicle);
        }
        // This is stored before the null check, so the intended seat is kept even when the vehicle
        // is absent this tick.
        VehicleBridge.rememberActorSeat(context, intent, seatPos);

        if (vehicle == null) {
            // Vehicle not found; nothing to seat into.
            return ActionResult.IGNORED;
        }
        VehicleBridge.seatActor(driver, vehicle, seatPos);
        return ActionResult.OK;
    }

    @Override
    public String getId() {
        return ID;
    }

    /**
     * This must run on rewind so the dismount snapshot restores the unseated state.
     */
    @Override
    public boolean shouldExecuteOnRewind() {
        return true;
    }
}
