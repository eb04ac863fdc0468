/*
 * Rebuilds a group's zones from the JSON array that NoPassZoneSerializer writes, with the same
 * keys and a three-number array for each corner. The zone type is read back by name through
 * NoPassZoneType.fromName.
 */
package fr.evvirel.narrativecraft.narrative.nopasszone;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/**
 * Reads the zones that {@link NoPassZoneSerializer} wrote back into a group.
 */
public class NoPassZoneDeserializer {

    /** Replaces the group's zones with the ones in {@code dataJson}. */
    public static void deserializeInto(String dataJson, NoPassZoneGroup group) {
        // The list is cleared before parsing. If an element is malformed, the exception leaves the
        // group with only the zones read before it.
        group.getZones().clear();
        for (JsonElement element : JsonParser.parseString(dataJson).getAsJsonArray()) {
            JsonObject json = element.getAsJsonObject();
            group.getZones().add(new NoPassZone(
                    UUID.fromString(json.get("id").getAsString()),
                    json.get("name").getAsString(),
                    NoPassZoneType.fromName(json.get("type").getAsString()),
                    vec(json.getAsJsonArray("corner1")),
                    vec(json.getAsJsonArray("corner2")),
                    json.get("stitch").getAsString(),
                    json.get("message").getAsString()));
        }
    }

    /**
     * Reads indices 0, 1 and 2 as x, y and z. An array with fewer than three elements throws.
     */
    private static Vec3 vec(JsonArray array) {
        return new Vec3(array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble());
    }
}
