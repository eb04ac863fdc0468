/*
 * Holds named double values recorded for a vehicle and reapplies them during playback. write
 * stores the entry count, each name and value, then the UUID string, and read restores them in
 * that same order, so the two must change together. differs reports a change when either the map
 * or the UUID differs, and returns false for any other action type. execute looks the UUID up in
 * the actor's server level and applies the variables to that vehicle when it is found, otherwise
 * to the actor's entity, and it runs on rewind as well.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;
import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Applies vehicle variables during playback.
 */
public class VehicleVariablesAction extends AbstractAction {

    public static final String ID = "vehicle_variables";

    /**
     * Insertion-ordered map that every constructor and read leave non-null; its iteration order is
     * the order write emits the entries.
     */
    private Map<String, Double> variables;
    /**
     * UUID of the vehicle these variables were recorded for. Empty = target not recorded; the
     * variables are then applied to the actor's entity.
     */
    private String vehicleUuid = "";

    public VehicleVariablesAction(int tick, Map<String, Double> variables) {
        super(tick);
        // Copies the caller's map so later changes to it don't alter the recorded action; a null
        // map becomes an empty one.
        this.variables = variables == null ? new LinkedHashMap<>() : new LinkedHashMap<>(variables);
    }

    /**
     * @param vehicleUuid the UUID of the vehicle these variables belong to.
     */
    public VehicleVariablesAction(int tick, Map<String, Double> variables, UUID vehicleUuid) {
        this(tick, variables);
        this.vehicleUuid = vehicleUuid == null ? "" : vehicleUuid.toString();
    }

    public VehicleVariablesAction(int tick) {
        super(tick);
        this.variables = new LinkedHashMap<>();
    }

    @Override
    public boolean differs(AbstractAction abstractAction) {
        if (abstractAction instanceof VehicleVariablesAction that) {
            return !this.variables.equals(that.variables) || !this.vehicleUuid.equals(that.vehicleUuid);
        }
        return false;
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        writer.addInt(variables.size());
        for (Map.Entry<String, Double> entry : variables.entrySet()) {
            writer.addString(entry.getKey());
            writer.addDouble(entry.getValue());
        }
        writer.addString(vehicleUuid);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        int size = reader.readInt();
        // A count of zero or below still allocates 16 slots and the loop reads no entries; a
        // repeated name keeps its last value.
        this.variables = new LinkedHashMap<>(Math.max(16, size));
        for (int i = 0; i < size; i++) {
            String name = reader.readString();
            double value = reader.readDouble();
            variables.put(name, value);
        }
        vehicleUuid = reader.readString();
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession playbackSession) {
        Entity target = context.getEntity();
        // Prefer the vehicle the variables were recorded for; if it can't be found, fall back
        // to the actor's entity.
        if (!this.vehicleUuid.isEmpty() && target != null && target.m_9236_() instanceof ServerLevel serverLevel) {
            // A malformed UUID string throws IllegalArgumentException, which is swallowed so the
            // variables go to the actor's entity instead.
            try {
                Entity vehicle = VehicleBridge.findVehicleByUuid(serverLevel, UUID.fromString(this.vehicleUuid));
                if (vehicle != null) target = vehicle;
            } catch (IllegalArgumentException ignored) {
            }
        }
        VehicleBridge.applyVariables(target, this.variables);
        return ActionResult.OK;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public boolean shouldExecuteOnRewind() {
        return true;
    }
}
