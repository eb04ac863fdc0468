package fr.evvirel.narrativecraft.narrative.cutscene;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A subscene or an animation placed on a cutscene's timeline: from its start tick, for its own length or for a set
 * duration.
 */
public class CutsceneClip {

    private static final Gson GSON = new Gson();

    public enum Type {
        SUBSCENE,
        ANIMATION
    }

    private final Type type;
    private final UUID refId;
    private int startTick;
    /** Ticks the clip plays; a negative value plays its natural length. */
    private int duration;

    public CutsceneClip(Type type, UUID refId, int startTick, int duration) {
        this.type = type;
        this.refId = refId;
        this.startTick = startTick;
        this.duration = duration;
    }

    public Type getType() {
        return type;
    }

    public UUID getRefId() {
        return refId;
    }

    public int getStartTick() {
        return startTick;
    }

    public void setStartTick(int startTick) {
        this.startTick = startTick;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** The ticks the clip plays, given the natural length of what it refers to. */
    public int effectiveDuration(int naturalLength) {
        return duration < 0 ? naturalLength : duration;
    }

    /** The tick after the clip's last one. */
    public int endTick(int naturalLength) {
        return startTick + effectiveDuration(naturalLength);
    }

    /** Whether the windows [aStart, aEnd) and [bStart, bEnd) share a tick. */
    public static boolean windowsOverlap(int aStart, int aEnd, int bStart, int bEnd) {
        return aStart < bEnd && bStart < aEnd;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type.name());
        json.addProperty("ref", refId.toString());
        json.addProperty("start", startTick);
        json.addProperty("duration", duration);
        return json;
    }

    public static CutsceneClip fromJson(JsonObject json) {
        return new CutsceneClip(Type.valueOf(json.get("type").getAsString()), UUID.fromString(json.get("ref").getAsString()),
                json.get("start").getAsInt(), json.get("duration").getAsInt());
    }

    public static String listToJsonString(List<CutsceneClip> clips) {
        JsonArray array = new JsonArray();
        for (CutsceneClip clip : clips) array.add(clip.toJson());
        return GSON.toJson(array);
    }

    public static List<CutsceneClip> listFromJson(String json) {
        List<CutsceneClip> list = new ArrayList<>();
        if (json == null || json.isBlank()) return list;
        try {
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                try {
                    list.add(fromJson(element.getAsJsonObject()));
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return list;
    }
}
