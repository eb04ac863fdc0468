package fr.evvirel.narrativecraft.narrative.interaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/**
 * One place of an interaction: where it stands, the stitch of the scene it plays when a player uses it, its icon,
 * and whether it plays only once. An interaction's data JSON is the list of its points.
 */
public class InteractionPoint {

    private static final Gson GSON = new Gson();

    private UUID id = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private String stitch = "";
    private boolean oneTime;
    private InteractionIcon icon = new InteractionIcon();

    /** For the JSON reader: a field the data leaves out keeps its default. */
    public InteractionPoint() {
    }

    public InteractionPoint(Vec3 position) {
        this.x = position.f_82479_;
        this.y = position.f_82480_;
        this.z = position.f_82481_;
    }

    public static List<InteractionPoint> listFromJson(String dataJson) {
        List<InteractionPoint> points = GSON.fromJson(dataJson, new TypeToken<List<InteractionPoint>>() {}.getType());
        return points == null ? new ArrayList<>() : new ArrayList<>(points);
    }

    public static String listToJson(List<InteractionPoint> points) {
        return GSON.toJson(points);
    }

    /** Tells the point apart when a one-time point has been used. */
    public UUID getId() {
        return id;
    }

    public Vec3 getPosition() {
        return new Vec3(x, y, z);
    }

    public String getStitch() {
        return stitch;
    }

    public void setStitch(String stitch) {
        this.stitch = stitch;
    }

    public boolean isOneTime() {
        return oneTime;
    }

    public void setOneTime(boolean oneTime) {
        this.oneTime = oneTime;
    }

    public InteractionIcon getIcon() {
        return icon;
    }
}
