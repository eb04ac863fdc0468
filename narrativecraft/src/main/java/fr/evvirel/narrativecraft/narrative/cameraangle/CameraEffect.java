/*
 * Holds one effect's type, strength and colour, and turns it to and from a JSON object with the
 * keys type, intensity and color. The type is written by its enum name and read back with valueOf,
 * so a saved name that matches no constant of CameraEffectType makes fromJson throw.
 */
package fr.evvirel.narrativecraft.narrative.cameraangle;

import com.google.gson.JsonObject;

/**
 * One effect on a camera view or a cutscene moment: its type, how strong it is (0 to 1) and its colour (RGB).
 */
public class CameraEffect {

    private final CameraEffectType type;
    private float intensity;
    private int color;

    public CameraEffect(CameraEffectType type, float intensity, int color) {
        this.type = type;
        this.intensity = intensity;
        this.color = color;
    }

    /** Full strength, white. */
    public CameraEffect(CameraEffectType type) {
        this(type, 1.0F, 0xFFFFFF);
    }

    public CameraEffectType getType() {
        return type;
    }

    public float getIntensity() {
        return intensity;
    }

    /**
     * No range check is made, so a value outside 0 to 1 is kept as given.
     */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type.name());
        json.addProperty("intensity", intensity);
        json.addProperty("color", color);
        return json;
    }

    /**
     * All three keys must be present: Gson's get returns null for a missing one, and the getAs
     * call on it then throws.
     */
    public static CameraEffect fromJson(JsonObject json) {
        return new CameraEffect(CameraEffectType.valueOf(json.get("type").getAsString()),
                json.get("intensity").getAsFloat(), json.get("color").getAsInt());
    }
}
