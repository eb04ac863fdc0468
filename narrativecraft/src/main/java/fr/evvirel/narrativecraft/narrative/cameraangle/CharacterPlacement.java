/*
 * Holds one character's placement in a camera angle under a fixed id: its position, yaw and pitch,
 * per-bone poses, age, eyes and look target. The look target is two fields that the setters keep
 * apart. Pointing at one camera view switches following off, and switching following on or off
 * clears the camera id, so at most one of the two is ever set. clearLook resets both.
 */
package fr.evvirel.narrativecraft.narrative.cameraangle;

import fr.evvirel.narrativecraft.narrative.character.CharacterStory;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneType;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/**
 * A character standing in a camera angle: where, facing which way, posed how, its age and eyes, and where it looks:
 * at one camera view, following the active camera, or nowhere.
 */
public class CharacterPlacement {

    private final UUID id;
    private final CharacterStory characterStory;
    private Vec3 position;
    private float yaw;
    private float pitch;
    /**
     * Keyed by bone, so setting a bone again replaces its pose. LinkedHashMap keeps bones in the
     * order they were first posed, and a re-posed bone keeps its place.
     */
    private final Map<BoneType, BoneTransform> bonePoses = new LinkedHashMap<>();
    /**
     * Starts at 50 for a new placement; setAge takes any value without a range check.
     */
    private int age = 50;
    private EyesConfig eyes = EyesConfig.DISABLED;
    /**
     * Null when the character looks at no single view.
     */
    private UUID lookCameraId;
    private boolean lookFollowActive;

    public CharacterPlacement(UUID id, CharacterStory characterStory, Vec3 position, float yaw, float pitch) {
        this.id = id;
        this.characterStory = characterStory;
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public UUID getId() {
        return id;
    }

    public CharacterStory getCharacterStory() {
        return characterStory;
    }

    public Vec3 getPosition() {
        return position;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setRotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * Returns the map itself, so edits made through it change the placement's poses directly.
     */
    public Map<BoneType, BoneTransform> getBonePoses() {
        return bonePoses;
    }

    public void setBonePose(BoneType bone, BoneTransform transform) {
        bonePoses.put(bone, transform);
    }

    public void removeBonePose(BoneType bone) {
        bonePoses.remove(bone);
    }

    public void clearBonePoses() {
        bonePoses.clear();
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public EyesConfig getEyes() {
        return eyes;
    }

    public void setEyes(EyesConfig eyes) {
        this.eyes = eyes;
    }

    public UUID getLookCameraId() {
        return lookCameraId;
    }

    /** Looks at that camera view, and no longer follows. */
    public void setLookCameraId(UUID lookCameraId) {
        this.lookCameraId = lookCameraId;
        this.lookFollowActive = false;
    }

    public boolean isLookFollowActive() {
        return lookFollowActive;
    }

    /** Follows the active camera, or stops, and looks at no one view. */
    public void setLookFollowActive(boolean lookFollowActive) {
        this.lookFollowActive = lookFollowActive;
        this.lookCameraId = null;
    }

    public void clearLook() {
        lookCameraId = null;
        lookFollowActive = false;
    }
}
