package fr.evvirel.narrativecraft.editors.cutscene.keyframes;

import net.minecraft.world.phys.Vec3;

/**
 * A camera pose: world position and rotation, the rotation as (pitch, yaw, roll) in degrees.
 */
public class KeyframePosition {

    private Vec3 position;
    private Vec3 rotation;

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

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public void setRotation(Vec3 rotation) {
        this.rotation = rotation;
    }
}
