package minecrafttransportsimulator.entities.components;

import mcinterface1201.WrapperEntity;
import minecrafttransportsimulator.baseclasses.Point3D;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/* Stand-in for Immersive Vehicles's AEntityB_Existing: the members the mod calls, in their plainest working form. */
public abstract class AEntityB_Existing {
    public UUID uniqueUUID = UUID.randomUUID();
    public String itemName;
    public final Point3D position = new Point3D();
    public final Point3D prevPosition = new Point3D();
    /** Blocks moved per tick. */
    public final Point3D motion = new Point3D();
    /** x = pitch, y = yaw, z = roll, in degrees. */
    public final Point3D angles = new Point3D();
    public final Point3D prevAngles = new Point3D();
    /** Speed along the heading, in blocks per tick. */
    public double velocity;
    public WrapperEntity rider;
    public final Map<String, Double> variables = new LinkedHashMap<>();

    public double getVariable(String name) {
        return variables.getOrDefault(name, 0.0);
    }

    public void setVariable(String name, double value) {
        variables.put(name, value);
    }

    /** One tick: the entity moves by its motion, then carries its rider along. */
    public void update() {
        prevPosition.set(position);
        prevAngles.set(angles);
        position.add(motion);
        updateRider();
    }

    /** Moves the rider onto this entity; false when there is none. */
    public boolean updateRider() {
        if (rider == null) return false;
        rider.entity.m_7678_(position.x, position.y, position.z, (float) angles.y, (float) angles.x);
        return true;
    }

    public void setRider(WrapperEntity newRider) {
        removeRider();
        rider = newRider;
        newRider.riding = this;
        updateRider();
    }

    public void removeRider() {
        if (rider == null) return;
        rider.riding = null;
        rider = null;
    }
}
