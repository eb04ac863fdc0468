/*
 * Writes each zone of a group as a JSON object keyed id, name, type, corner1, corner2, stitch and
 * message, and returns the array as a compact string. NoPassZoneDeserializer reads these exact
 * keys back, so a renamed key must change in both places.
 */
package fr.evvirel.narrativecraft.narrative.nopasszone;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.world.phys.Vec3;

/**
 * Writes a group's zones as the JSON that the editor sends and the group's file keeps.
 */
public class NoPassZoneSerializer {

    public static String serializeData(NoPassZoneGroup group) {
        JsonArray zones = new JsonArray();
        for (NoPassZone zone : group.getZones()) {
            JsonObject json = new JsonObject();
            json.addProperty("id", zone.getId().toString());
            json.addProperty("name", zone.getName());
            // The enum constant's name(), which the deserializer passes to
            // NoPassZoneType.fromName.
            json.addProperty("type", zone.getType().name());
            json.add("corner1", vec(zone.getCorner1()));
            json.add("corner2", vec(zone.getCorner2()));
            json.addProperty("stitch", zone.getStitchName());
            json.addProperty("message", zone.getMessage());
            zones.add(json);
        }
        return zones.toString();
    }

    /**
     * Writes x, y and z in that order, matching indices 0, 1 and 2 in the deserializer's vec.
     */
    private static JsonArray vec(Vec3 v) {
        JsonArray array = new JsonArray();
        array.add(v.f_82479_);
        array.add(v.f_82480_);
        array.add(v.f_82481_);
        return array;
    }
}
