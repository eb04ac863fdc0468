/*
 * Describes where a camera sits relative to a followed target: offsets along the target's right,
 * up and forward axes, plus pitch, yaw and roll. fromPreset places the whole distance on one axis
 * with matching angles, while fromCustom takes offsets and angles directly and derives distance as
 * their length. The setters for key and name turn null into empty strings. The other setters store
 * values as given, so changing preset, distance, offset or rotation never recomputes the other
 * fields.
 */
package fr.evvirel.narrativecraft.editors.cutscene.keyframes;

public class CameraFollow {

    public enum Preset {
        ABOVE, LEFT, RIGHT, BELOW, FRONT, CUSTOM
    }

    /**
     * Key and name stay non-null: they start empty, and every path that sets them maps null to
     * empty.
     */
    private String targetKey = "";
    private String targetName = "";
    private Preset preset = Preset.RIGHT;
    private double distance = 3.0;
    private double offsetRight;
    private double offsetUp;
    private double offsetForward;
    private double pitch;
    private double yaw;
    private double roll;
    private double baseYaw;
    private boolean rotateWithEntity = true;
    private boolean useHeadRotation = true;

    /**
     * preset must be non-null, because switching on a null enum throws NullPointerException.
     */
    public static CameraFollow fromPreset(
            String targetKey,
            String targetName,
            Preset preset,
            double distance
    ) {
        CameraFollow follow = new CameraFollow();
        follow.targetKey = targetKey == null ? "" : targetKey;
        follow.targetName = targetName == null ? "" : targetName;
        follow.preset = preset;
        follow.distance = distance;

        // Example: ABOVE with distance 3 gives offsetUp 3, pitch 90 and yaw 0, with the right and
        // forward offsets left at zero.
        switch (preset) {
            case ABOVE -> {
                follow.offsetUp = distance;
                follow.pitch = 90.0;
                follow.yaw = 0.0;
            }
            case BELOW -> {
                follow.offsetUp = -distance;
                follow.pitch = -90.0;
                follow.yaw = 0.0;
            }
            case RIGHT -> {
                follow.offsetRight = distance;
                follow.pitch = 0.0;
                follow.yaw = -90.0;
            }
            case LEFT -> {
                follow.offsetRight = -distance;
                follow.pitch = 0.0;
                follow.yaw = 90.0;
            }
            case FRONT -> {
                follow.offsetForward = distance;
                follow.pitch = 0.0;
                follow.yaw = 180.0;
            }
            // CUSTOM sets no offsets or angles, so they stay zero while distance keeps the given
            // value.
            case CUSTOM -> {
            }
        }

        return follow;
    }

    public static CameraFollow fromCustom(
            String targetKey,
            String targetName,
            double offsetRight,
            double offsetUp,
            double offsetForward,
            double pitch,
            double yaw,
            double roll
    ) {
        CameraFollow follow = new CameraFollow();
        follow.targetKey = targetKey == null ? "" : targetKey;
        follow.targetName = targetName == null ? "" : targetName;
        follow.preset = Preset.CUSTOM;
        follow.offsetRight = offsetRight;
        follow.offsetUp = offsetUp;
        follow.offsetForward = offsetForward;
        follow.pitch = pitch;
        follow.yaw = yaw;
        follow.roll = roll;
        // Example: offsets (3, 4, 0) give a distance of 5.
        follow.distance = Math.sqrt(offsetRight * offsetRight + offsetUp * offsetUp
                + offsetForward * offsetForward);
        return follow;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey == null ? "" : targetKey;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName == null ? "" : targetName;
    }

    public Preset getPreset() {
        return preset;
    }

    public void setPreset(Preset preset) {
        this.preset = preset;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getOffsetRight() {
        return offsetRight;
    }

    public double getOffsetUp() {
        return offsetUp;
    }

    public double getOffsetForward() {
        return offsetForward;
    }

    /**
     * Leaves distance and preset untouched, so they can disagree with the new offsets.
     */
    public void setOffset(double right, double up, double forward) {
        this.offsetRight = right;
        this.offsetUp = up;
        this.offsetForward = forward;
    }

    public double getPitch() {
        return pitch;
    }

    public double getYaw() {
        return yaw;
    }

    public double getRoll() {
        return roll;
    }

    public void setRotation(double pitch, double yaw, double roll) {
        this.pitch = pitch;
        this.yaw = yaw;
        this.roll = roll;
    }

    public double getBaseYaw() {
        return baseYaw;
    }

    public void setBaseYaw(double baseYaw) {
        this.baseYaw = baseYaw;
    }

    public boolean isRotateWithEntity() {
        return rotateWithEntity;
    }

    public void setRotateWithEntity(boolean rotateWithEntity) {
        this.rotateWithEntity = rotateWithEntity;
    }

    public boolean isUseHeadRotation() {
        return useHeadRotation;
    }

    public void setUseHeadRotation(boolean useHeadRotation) {
        this.useHeadRotation = useHeadRotation;
    }
}
