package minecrafttransportsimulator.entities.instances;

/* Stand-in for Immersive Vehicles's PartSeat: the members the mod calls, in their plainest working form. */
public class PartSeat extends APart {

    public PartSeat(EntityVehicleF_Physics vehicle, int placementSlot, String itemName, byte[] data) {
        super(vehicle, placementSlot, itemName, data);
    }

    @Override
    public boolean updateRider() {
        return super.updateRider();
    }

    @Override
    public void removeRider() {
        super.removeRider();
    }
}
