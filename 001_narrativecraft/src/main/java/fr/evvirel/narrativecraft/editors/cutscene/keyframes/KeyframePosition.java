package fr.evvirel.narrativecraft.editors.cutscene.keyframes;

import net.minecraft.world.phys.Vec3;

/**
 * A camera pose: world position and rotation, the rotation as (pitch, yaw, roll) in degrees.
 */
public class KeyframePosition {

    private final Vec3 position;
    private final Vec3 rotation;

    public KeyframePosition(Vec3 position, Vec3 rotation) {
        this.position = position;
        this.rotation = rotation;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vec3 getRotation() {
        return rotation;
    }
}
