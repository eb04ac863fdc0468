package minecrafttransportsimulator.entities.instances;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.components.AEntityB_Existing;

/* Stand-in for Immersive Vehicles's APart: the members the mod calls, in their plainest working form. */
public class APart extends AEntityB_Existing {
    public final EntityVehicleF_Physics vehicle;
    public final int placementSlot;
    /** Position relative to the vehicle, before its yaw. */
    public final Point3D localOffset = new Point3D();
    public byte[] data;

    public APart(EntityVehicleF_Physics vehicle, int placementSlot, String itemName, byte[] data) {
        this.vehicle = vehicle;
        this.placementSlot = placementSlot;
        this.itemName = itemName;
        this.data = data;
    }

    /** Follows the vehicle: its position, turned by its yaw, plus the local offset. */
    @Override
    public void update() {
        double yaw = Math.toRadians(vehicle.angles.y);
        prevPosition.set(position);
        position.set(vehicle.position.x + localOffset.x * Math.cos(yaw) - localOffset.z * Math.sin(yaw),
                vehicle.position.y + localOffset.y,
                vehicle.position.z + localOffset.x * Math.sin(yaw) + localOffset.z * Math.cos(yaw));
        angles.set(vehicle.angles);
        updateRider();
    }
}
