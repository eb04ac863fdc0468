/*
 * Holds the changeable state of one camera under a fixed id: its name, position and rotation, an
 * optional animation and a list of effects.
 */
package fr.evvirel.narrativecraft.narrative.cameraangle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/**
 * One camera of a camera angle: where it stands, where it looks (x pitch, y yaw, z roll, in degrees), its
 * movement and its effects.
 */
public class CameraView {

    private final UUID id;
    private String name;
    private Vec3 position;
    private Vec3 rotation;
    /**
     * Null when the view has no movement, which is what hasAnimation tests.
     */
    private CameraAnimation animation;
    /**
     * Final and empty at first, so hasEffects is false until an effect is added to the list
     * getEffects returns.
     */
    private final List<CameraEffect> effects = new ArrayList<>();

    public CameraView(UUID id, String name, Vec3 position, Vec3 rotation) {
        this.id = id;
        this.name = name;
        this.position = position;
        this.rotation = rotation;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Vec3 getPosition() {
        return position;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 getRotation() {
        return rotation;
    }

    public void setRotation(Vec3 rotation) {
        this.rotation = rotation;
    }

    public CameraAnimation getAnimation() {
        return animation;
    }

    public void setAnimation(CameraAnimation animation) {
        this.animation = animation;
    }

    public boolean hasAnimation() {
        return animation != null;
    }

    /**
     * Returns this same list, not a copy, so effects a caller adds or removes through it become
     * the view's own.
     */
    public List<CameraEffect> getEffects() {
        return effects;
    }

    public boolean hasEffects() {
        return !effects.isEmpty();
    }
}
