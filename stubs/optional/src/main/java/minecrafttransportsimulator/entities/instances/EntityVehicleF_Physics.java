package minecrafttransportsimulator.entities.instances;

import minecrafttransportsimulator.entities.components.AEntityB_Existing;

import java.util.Map;
import java.util.TreeMap;

/* Stand-in for Immersive Vehicles's EntityVehicleF_Physics: the members the mod calls, in their plainest working form. */
public class EntityVehicleF_Physics extends AEntityB_Existing {
    /** Parts by placement slot. */
    public final Map<Integer, APart> parts = new TreeMap<>();

    /** The item decides the part: a seat item gives a seat. */
    public APart addPartFromItem(String itemName, byte[] data, int slot) {
        removePart(parts.get(slot));
        APart part = itemName != null && itemName.contains("seat")
                ? new PartSeat(this, slot, itemName, data)
                : new APart(this, slot, itemName, data);
        parts.put(slot, part);
        part.update();
        return part;
    }

    public void removePart(APart part) {
        if (part == null) return;
        part.removeRider();
        parts.remove(part.placementSlot);
    }

    /** Physics: the vehicle moves by its motion, slowed by drag, and its parts follow. */
    @Override
    public void update() {
        super.update();
        motion.set(motion.x * 0.98, motion.y * 0.98, motion.z * 0.98);
        velocity = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        for (APart part : parts.values()) part.update();
    }
}
