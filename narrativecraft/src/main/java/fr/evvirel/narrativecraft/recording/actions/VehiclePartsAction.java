/*
 * Applies a full snapshot of a vehicle's parts, keyed by slot, through
 * VehicleBridge.applyPartSnapshot on the context entity, and runs on rewind too. Each map value is
 * an Object array with the item name at index 0 and a byte array, possibly null, at index 1.
 * Serialization writes the entry count, then per entry the slot, the name as text and
 * length-prefixed bytes, in the LinkedHashMap's insertion order. differs looks only at slots and
 * names, never at the bytes.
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

import net.minecraft.world.entity.Entity;

public class VehiclePartsAction extends AbstractAction {
    public static final String ID = "vehicle_parts";

    /**
     * Index 1 of each value must be a byte[] or null, since write casts it to byte[].
     */
    private Map<Integer, Object[]> parts;

    public VehiclePartsAction(int tick, Map<Integer, Object[]> parts) {
        super(tick);
        // Copied into a new LinkedHashMap, so later changes to the caller's map do not reach this
        // action; the value arrays themselves are shared.
        this.parts = parts == null ? new LinkedHashMap<>() : new LinkedHashMap<>(parts);
    }

    public VehiclePartsAction(int tick) {
        super(tick);
        this.parts = new LinkedHashMap<>();
    }

    @Override
    public boolean differs(AbstractAction other) {
        if (other instanceof VehiclePartsAction o) {
            // Example: two maps with slots {0, 1} and the same name at each slot do not differ
            // even if their data bytes do; a different size, a missing slot or a different name
            // makes them differ.
            if (this.parts.size() != o.parts.size()) return true;
            for (Map.Entry<Integer, Object[]> e : parts.entrySet()) {
                Object[] mine = e.getValue();
                Object[] theirs = o.parts.get(e.getKey());
                // String.valueOf lets a null name compare as the text "null" instead of throwing.
                if (theirs == null || !String.valueOf(mine[0]).equals(String.valueOf(theirs[0]))) return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        writer.addInt(parts.size());
        for (Map.Entry<Integer, Object[]> e : parts.entrySet()) {
            writer.addInt(e.getKey());
            writer.addString(String.valueOf(e.getValue()[0]));
            byte[] data = (byte[]) e.getValue()[1];
            // A null array is written as length 0, so read brings it back as an empty array rather
            // than null.
            writer.addInt(data == null ? 0 : data.length);
            if (data != null) for (byte b : data) writer.addByte(b);
        }
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        int size = reader.readInt();
        // Initial capacity is at least 16; a negative size still gives capacity 16 and the loop
        // below runs zero times.
        this.parts = new LinkedHashMap<>(Math.max(16, size));
        for (int i = 0; i < size; i++) {
            int slot = reader.readInt();
            String itemName = reader.readString();
            int len = reader.readInt();
            byte[] data = new byte[Math.max(0, len)];
            for (int j = 0; j < data.length; j++) data[j] = reader.readByte();
            parts.put(slot, new Object[]{itemName, data});
        }
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        Entity vehicle = context.getEntity();
        // There is no recording-id fallback here, so a missing context entity is IGNORED.
        if (vehicle == null) return ActionResult.IGNORED;

        VehicleBridge.applyPartSnapshot(vehicle, parts);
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
