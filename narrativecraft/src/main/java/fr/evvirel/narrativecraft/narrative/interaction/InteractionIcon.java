package fr.evvirel.narrativecraft.narrative.interaction;

/**
 * The icon shown over an interaction point: none (empty id), a preset, or a custom image ("custom:" and its name),
 * and how it is drawn.
 */
public class InteractionIcon {

    private static final String CUSTOM_PREFIX = "custom:";

    private String id = "";
    private double maxDistance = 16;
    private float scale = 1.0F;
    private boolean throughWalls;
    private boolean constantSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isPresent() {
        return !id.isEmpty();
    }

    public boolean isCustom() {
        return id.startsWith(CUSTOM_PREFIX);
    }

    /** The preset's or the custom image's name. */
    public String name() {
        return isCustom() ? id.substring(CUSTOM_PREFIX.length()) : id;
    }

    /** The farthest distance, in blocks, the icon is seen from. */
    public double getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(double maxDistance) {
        this.maxDistance = maxDistance;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isThroughWalls() {
        return throughWalls;
    }

    public void setThroughWalls(boolean throughWalls) {
        this.throughWalls = throughWalls;
    }

    /** Whether the icon keeps its size on screen whatever the distance. */
    public boolean isConstantSize() {
        return constantSize;
    }

    public void setConstantSize(boolean constantSize) {
        this.constantSize = constantSize;
    }
}
