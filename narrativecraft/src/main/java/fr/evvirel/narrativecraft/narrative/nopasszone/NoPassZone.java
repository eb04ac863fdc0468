package fr.evvirel.narrativecraft.narrative.nopasszone;

import java.util.UUID;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A single invisible volume inside a {@link NoPassZoneGroup}. Defined by two opposite
 * corners of an axis-aligned box.
 *
 * <p>When {@link #stitchName} is set, the runtime plays that stitch when the player is
 * pushed back from the boundary; otherwise {@link #message} is shown, and if that is
 * blank too, a stitch named after the zone is played.
 */
public class NoPassZone {
    private final UUID id;
    private String name;
    private NoPassZoneType type;
    private Vec3 corner1;
    private Vec3 corner2;
    private String stitchName;
    private String message;

    public NoPassZone(UUID id, String name, NoPassZoneType type,
                      Vec3 corner1, Vec3 corner2, String stitchName, String message) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.corner1 = corner1;
        this.corner2 = corner2;
        this.stitchName = stitchName;
        this.message = message;
    }

    /**
     * New zones get a random id and an empty stitch and message, so feedback falls back to the
     * zone name until one is set.
     */
    public NoPassZone(String name, NoPassZoneType type, Vec3 corner1, Vec3 corner2) {
        this(UUID.randomUUID(), name, type, corner1, corner2, "", "");
    }

    public AABB toAABB() {
        return new AABB(corner1, corner2);
    }

    /** Center of the volume. */
    public Vec3 center() {
        // Midpoint of the two corners, in either order: corners (0,0,0) and (4,2,6) give (2,1,3).
        return corner1.m_82549_(corner2).m_82490_(0.5);
    }

    /** Feedback stitch name (blank → fall back to {@link #getName()}). */
    public String effectiveStitchName() {
        // A null or blank stitch falls back to the zone name; otherwise surrounding whitespace is
        // dropped, so " gate " gives "gate".
        return (stitchName == null || stitchName.isBlank()) ? name : stitchName.trim();
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public NoPassZoneType getType() { return type; }
    public void setType(NoPassZoneType type) { this.type = type; }
    public Vec3 getCorner1() { return corner1; }
    public void setCorner1(Vec3 corner1) { this.corner1 = corner1; }
    public Vec3 getCorner2() { return corner2; }
    public void setCorner2(Vec3 corner2) { this.corner2 = corner2; }
    /**
     * Never returns null; an unset stitch or message reads as empty.
     */
    public String getStitchName() { return stitchName == null ? "" : stitchName; }
    public void setStitchName(String stitchName) { this.stitchName = stitchName; }
    public String getMessage() { return message == null ? "" : message; }
    public void setMessage(String message) { this.message = message; }
}
