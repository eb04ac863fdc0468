/*
 * Adds or removes one vehicle part in a slot during playback through VehicleBridge, calling
 * addPart with the item name and data bytes when added is true and removePart otherwise. Fields
 * are written in a fixed order ending with a length-prefixed byte array, and read mirrors that
 * order. The vehicle is the context entity, or failing that the session entity found by the stored
 * recording id. It returns no rewind snapshot and is not executed on rewind.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;
import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;

import java.io.IOException;
import java.util.List;

import net.minecraft.world.entity.Entity;

/**
 * Adds or removes a single part in a vehicle slot during playback.
 */
public class VehiclePartAction extends AbstractAction {
    public static final String ID = "vehicle_part";

    /**
     * Fallback lookup key, used only when the context has no entity.
     */
    private int vehicleRecordingId;
    private int slot;
    private boolean added;
    /**
     * Passed to addPart only when added is true; stored as empty rather than null.
     */
    private String itemName;
    private byte[] data;

    public VehiclePartAction(int tick, int vehicleRecordingId, int slot, boolean added, String itemName, byte[] data) {
        super(tick);
        this.vehicleRecordingId = vehicleRecordingId;
        this.slot = slot;
        this.added = added;
        this.itemName = itemName == null ? "" : itemName;
        this.data = data == null ? new byte[0] : data;
    }

    public VehiclePartAction(int tick) {
        super(tick);
        this.itemName = "";
        this.data = new byte[0];
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        writer.addInt(vehicleRecordingId);
        writer.addInt(slot);
        writer.addBoolean(added);
        writer.addString(itemName);
        writer.addInt(data.length);
        for (byte b : data) writer.addByte(b);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        this.vehicleRecordingId = reader.readInt();
        this.slot = reader.readInt();
        this.added = reader.readBoolean();
        this.itemName = reader.readString();
        int len = reader.readInt();
        // A negative length gives an empty array, so no data bytes are consumed.
        this.data = new byte[Math.max(0, len)];
        for (int i = 0; i < data.length; i++) data[i] = reader.readByte();
    }

    @Override
    public List<AbstractAction> createRewindSnapshot(IPlaybackContext context, IPlaybackSession session) {
        // Returns no snapshot actions, so this action contributes nothing to undo on rewind.
        return List.of();
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        Entity vehicle = context.getEntity();
        if (vehicle == null) {
            vehicle = session.getEntityByRecordingId(vehicleRecordingId);
        }
        // Still null after both lookups: IGNORED, and VehicleBridge is not called.
        if (vehicle == null) {
            return ActionResult.IGNORED;
        }
        if (added) {
            VehicleBridge.addPart(vehicle, slot, itemName, data);
        } else {
            VehicleBridge.removePart(vehicle, slot);
        }
        return ActionResult.OK;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public boolean shouldExecuteOnRewind() {
        return false;
    }
}
