/*
 * Records one limb animation placed on a character: which animation id, which scene tick window,
 * and how it plays (loop, speed, movement sync, amplitude). isActiveAt tests the window, with
 * UNTIL_END as an open end. toJson and fromJson round-trip one instance under short keys, and
 * listToJson and listFromJson wrap a list as a JSON array string. fromJson fills in defaults for
 * every missing field except the two UUIDs, and listFromJson skips entries that cannot be parsed.
 */
package fr.evvirel.narrativecraft.narrative.cutscene.animation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A placed limb animation running on a character over a tick range.
 */
public class LimbAnimationInstance {

    /** Sentinel meaning the overlay runs until the end of the scene. */
    public static final int UNTIL_END = -1;

    private final UUID id;
    private UUID characterId;
    private String animationId;
    private int startTick;
    private int endTick; // UNTIL_END for "until end of scene"
    private boolean loop;
    private float speed;
    private boolean movementSync;
    private float amplitude;

    public LimbAnimationInstance(UUID id, UUID characterId, String animationId, int startTick, int endTick, boolean loop, float speed, boolean movementSync, float amplitude) {
        this.id = id;
        this.characterId = characterId;
        this.animationId = animationId;
        this.startTick = startTick;
        // endTick is stored unchecked; any value other than UNTIL_END that is at or below
        // startTick gives a window that isActiveAt never matches.
        this.endTick = endTick;
        this.loop = loop;
        // Non-positive speed or negative amplitude falls back to 1 here. The setters clamp instead.
        this.speed = speed <= 0 ? 1f : speed;
        this.movementSync = movementSync;
        this.amplitude = amplitude < 0 ? 1f : amplitude;
    }

    public UUID getId() {
        return id;
    }

    public UUID getCharacterId() {
        return characterId;
    }

    public String getAnimationId() {
        return animationId;
    }

    public void setAnimationId(String animationId) {
        this.animationId = animationId;
    }

    public int getStartTick() {
        return startTick;
    }

    public void setStartTick(int startTick) {
        this.startTick = startTick;
    }

    public int getEndTick() {
        return endTick;
    }

    public void setEndTick(int endTick) {
        this.endTick = endTick;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        // Raises speed to at least 0.05, so setSpeed(0) stores 0.05, while the constructor turns 0
        // into 1 and keeps a positive 0.01 as given.
        this.speed = Math.max(0.05f, speed);
    }

    public boolean isMovementSync() {
        return movementSync;
    }

    public void setMovementSync(boolean movementSync) {
        this.movementSync = movementSync;
    }

    public float getAmplitude() {
        return amplitude;
    }

    public void setAmplitude(float amplitude) {
        // Zero amplitude is allowed here and negatives become 0, whereas the constructor maps a
        // negative amplitude to 1.
        this.amplitude = Math.max(0f, amplitude);
    }

    /** True if the overlay is active at the given scene tick. */
    public boolean isActiveAt(int tick) {
        // The window is half-open: with start 10 and end 20, ticks 10 to 19 are active and 20 is
        // not. With end UNTIL_END, every tick from 10 onward is active. Because -1 is the
        // sentinel, an end tick of -1 always means open-ended.
        return tick >= startTick && (endTick == UNTIL_END || tick < endTick);
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        // Both UUIDs must be non-null, because toString is called on them; the keys written here
        // are the ones fromJson reads.
        json.addProperty("id", id.toString());
        json.addProperty("character", characterId.toString());
        json.addProperty("anim", animationId);
        json.addProperty("start", startTick);
        json.addProperty("end", endTick);
        json.addProperty("loop", loop);
        json.addProperty("speed", speed);
        json.addProperty("move", movementSync);
        json.addProperty("amp", amplitude);
        return json;
    }

    public static LimbAnimationInstance fromJson(JsonObject json) {
        // "id" and "character" are required: a missing key makes json.get return null and throw,
        // and a malformed value makes UUID.fromString throw. Other keys fall back to an empty
        // anim, start 0, end UNTIL_END, loop and move false, and speed and amp 1. Values pass
        // through the constructor, so a stored speed of 0 loads as 1.
        return new LimbAnimationInstance(
                UUID.fromString(json.get("id").getAsString()),
                UUID.fromString(json.get("character").getAsString()),
                json.has("anim") ? json.get("anim").getAsString() : "",
                json.has("start") ? json.get("start").getAsInt() : 0,
                json.has("end") ? json.get("end").getAsInt() : UNTIL_END,
                json.has("loop") && json.get("loop").getAsBoolean(),
                json.has("speed") ? json.get("speed").getAsFloat() : 1f,
                json.has("move") && json.get("move").getAsBoolean(),
                json.has("amp") ? json.get("amp").getAsFloat() : 1f);
    }

    public static String listToJson(List<LimbAnimationInstance> instances) {
        JsonArray array = new JsonArray();
        for (LimbAnimationInstance instance : instances) {
            array.add(instance.toJson());
        }
        return array.toString();
    }

    public static List<LimbAnimationInstance> listFromJson(String json) {
        List<LimbAnimationInstance> instances = new ArrayList<>();
        // Null or blank input gives an empty list, not an error.
        if (json == null || json.isBlank()) return instances;
        try {
            // If the top level is not an array, getAsJsonArray throws and the outer catch returns
            // the list as it stands, which is empty at that point.
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement element : array) {
                // A bad element is dropped on its own, and the elements around it still load.
                try {
                    instances.add(fromJson(element.getAsJsonObject()));
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return instances;
    }
}
