package fr.evvirel.narrativecraft.narrative.cutscene.audio;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * A single track on the cutscene audio timeline, referencing a sound file via {@link #fileName}.
 *
 * <p>{@link #startTick} is the position of the clip on the timeline (0 = cutscene start). The
 * optional {@link #trimStartMs}/{@link #trimEndMs} window lets you keep only a sub-range of the
 * source file. {@link #volume} is a static master gain (0.0 - 2.0), further shaped over the clip
 * lifetime by a free-form gain {@link #getEnvelope() envelope} of independent points interpolated
 * linearly. {@link #fadeInTicks} / {@link #fadeOutTicks} apply only at the clip boundaries and
 * modulate on top of the envelope.
 *
 * <p>A clip may be {@link #isLoop() looping}, optionally bounded by {@link #loopEndTick} (an
 * absolute cutscene tick; {@code -1} = loop until the cutscene ends). {@link #pitch} is a
 * pitch/playback-rate multiplier. {@link #muted} silences the clip without removing it from the
 * timeline.
 */
public class CutsceneAudioTrack {

    /** Sentinel for open-ended trim end / loop end values. */
    public static final int UNTIL_END = -1;

    /** A free-form gain breakpoint on the clip envelope (tick is local to the clip, value is gain). */
    public static final class VolumePoint {
        private int tick;
        private float gain;

        public VolumePoint(int tick, float gain) {
            this.tick = Math.max(0, tick);
            this.gain = clamp01(gain);
        }

        public int getTick() {
            return tick;
        }

        public void setTick(int tick) {
            this.tick = Math.max(0, tick);
        }

        public float getGain() {
            return gain;
        }

        public void setGain(float gain) {
            this.gain = clamp01(gain);
        }

        public JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("tick", this.tick);
            json.addProperty("gain", this.gain);
            return json;
        }

        public static VolumePoint fromJson(JsonObject json) {
            return new VolumePoint(json.get("tick").getAsInt(), json.get("gain").getAsFloat());
        }
    }

    private static final Gson GSON = new Gson();

    private final UUID id;
    private String name;
    /** File name of the referenced sound. */
    private String fileName;
    /** Cutscene tick at which the clip starts (0 = cutscene start). */
    private int startTick;
    /** Start of the kept window, in milliseconds. */
    private int trimStartMs;
    /** End of the kept window, in milliseconds ({@code -1} = end of file). */
    private int trimEndMs;
    /** Static master gain in [0.0, 2.0], further shaped over the clip by {@link #envelope}. */
    private float volume;
    /** The free-form volume curve, sorted by tick, clip-local ticks. */
    private final List<VolumePoint> envelope = new ArrayList<>();
    /** Fade-in duration at the clip start, in ticks. */
    private int fadeInTicks;
    /** Fade-out duration at the clip end, in ticks. */
    private int fadeOutTicks;
    /** Whether the clip loops. */
    private boolean loop;
    /** Absolute cutscene tick at which looping stops ({@link #UNTIL_END} = until the cutscene ends). */
    private int loopEndTick;
    /** Playback-rate / pitch multiplier (1.0 = normal). */
    private float pitch;
    /** Muted clips are silenced on output but kept on the timeline. */
    private boolean muted;
    /** When true, this clip pads the cutscene so leftover sound keeps playing after the last keyframe. */
    private boolean extendCutscene;
    /** Sound category name this clip plays under (defaults to MASTER). */
    private String soundCategory;
    /** Absolute-ms of a mid-clip removed section (one cut), or {@code -1} when not cut. */
    private int cutStartMs;
    /** Absolute-ms end of the removed section (= where play resumes), or {@code -1} when not cut. */
    private int cutEndMs;
    /** Stereo pan: -1.0 (left) .. 0 (center) .. 1.0 (right) */
    private float pan;
    /** Number of times to play before stopping looping; 0 = infinite (until cutscene ends) */
    private int loopCount;
    /** Use smoothstep fade curves instead of linear. */
    private boolean smoothFades;
    /** Length of the full source file in ms. 0 = unknown. */
    private int sourceDurationMs;

    public CutsceneAudioTrack(UUID id, String name, String fileName, int startTick) {
        this.id = id;
        this.name = name;
        this.fileName = fileName;
        // Start ticks are never negative, so local ticks in isActiveAt and timelineGain are
        // measured from 0 or later.
        this.startTick = Math.max(0, startTick);
        this.trimStartMs = 0;
        this.trimEndMs = UNTIL_END;
        this.volume = 1f;
        this.fadeInTicks = 0;
        this.fadeOutTicks = 0;
        this.loop = false;
        this.loopEndTick = UNTIL_END;
        this.pitch = 1f;
        this.muted = false;
        this.extendCutscene = false;
        this.soundCategory = "MASTER";
        this.cutStartMs = -1;
        this.cutEndMs = -1;
        this.pan = 0f;
        this.loopCount = 0;
        this.smoothFades = false;
        this.sourceDurationMs = 0;
    }

    public UUID getId() {
        return id;
    }

    /** Replaces every audible property in place (the id is preserved). */
    public void copyFrom(CutsceneAudioTrack other) {
        this.name = other.name;
        this.fileName = other.fileName;
        this.startTick = other.startTick;
        this.trimStartMs = other.trimStartMs;
        this.trimEndMs = other.trimEndMs;
        this.volume = other.volume;
        this.envelope.clear();
        for (VolumePoint point : other.envelope) this.envelope.add(new VolumePoint(point.getTick(), point.getGain()));
        this.fadeInTicks = other.fadeInTicks;
        this.fadeOutTicks = other.fadeOutTicks;
        this.loop = other.loop;
        this.loopEndTick = other.loopEndTick;
        this.pitch = other.pitch;
        this.muted = other.muted;
        this.extendCutscene = other.extendCutscene;
        this.soundCategory = other.soundCategory;
        this.cutStartMs = other.cutStartMs;
        this.cutEndMs = other.cutEndMs;
        this.pan = other.pan;
        this.loopCount = other.loopCount;
        this.smoothFades = other.smoothFades;
        this.sourceDurationMs = other.sourceDurationMs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getStartTick() {
        return startTick;
    }

    public void setStartTick(int startTick) {
        this.startTick = Math.max(0, startTick);
    }

    public int getTrimStartMs() {
        return trimStartMs;
    }

    public void setTrimStartMs(int trimStartMs) {
        this.trimStartMs = Math.max(0, trimStartMs);
    }

    public int getTrimEndMs() {
        return trimEndMs;
    }

    public void setTrimEndMs(int trimEndMs) {
        // Every negative value is normalised to UNTIL_END, so only -1 ever marks "end of file".
        this.trimEndMs = trimEndMs < 0 ? UNTIL_END : trimEndMs;
    }

    /** Resolved end-of-trim in ms, using the source file length when {@code -1} (= until end) is kept. */
    public int effectiveTrimEndMs() {
        if (trimEndMs != UNTIL_END) return trimEndMs;
        return sourceDurationMs > 0 ? sourceDurationMs : trimStartMs;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(2f, volume));
    }

    /** Free-form volume curve points (sorted by tick). Empty means "use {@link #getVolume()} flat". */
    public List<VolumePoint> getEnvelope() {
        return envelope;
    }

    /**
     * Replacing any point on the same tick keeps ticks unique. Re-sorting keeps the order that
     * envelopeGainAt depends on.
     */
    public void putEnvelopePoint(int tick, float gain) {
        this.envelope.removeIf(point -> point.getTick() == tick);
        this.envelope.add(new VolumePoint(tick, gain));
        this.envelope.sort(Comparator.comparingInt(VolumePoint::getTick));
    }

    public void removeEnvelopePointAt(int tick) {
        this.envelope.removeIf(point -> point.getTick() == tick);
    }

    public void clearEnvelope() {
        this.envelope.clear();
    }

    public int getFadeInTicks() {
        return fadeInTicks;
    }

    public void setFadeInTicks(int fadeInTicks) {
        this.fadeInTicks = Math.max(0, fadeInTicks);
    }

    public int getFadeOutTicks() {
        return fadeOutTicks;
    }

    public void setFadeOutTicks(int fadeOutTicks) {
        this.fadeOutTicks = Math.max(0, fadeOutTicks);
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public int getLoopEndTick() {
        return loopEndTick;
    }

    public void setLoopEndTick(int loopEndTick) {
        // As with trim end, any negative value becomes UNTIL_END, meaning "loop until the cutscene
        // ends".
        this.loopEndTick = loopEndTick < 0 ? UNTIL_END : loopEndTick;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        // Pitch is kept in 0.25..4, so clip lengths stay between a quarter and four times the
        // trimmed length.
        this.pitch = Math.max(0.25f, Math.min(4f, pitch));
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isExtendCutscene() {
        return extendCutscene;
    }

    public void setExtendCutscene(boolean extendCutscene) {
        this.extendCutscene = extendCutscene;
    }

    /**
     * Tick at which this clip stops contributing to the cutscene duration: the end of its play
     * window, or (for looping clips) the absolute {@link #getLoopEndTick()}. Used to pad the cutscene
     * when {@link #isExtendCutscene()} is set.
     */
    public int extendEndTick() {
        if (!extendCutscene) return 0;
        int end = (loop && loopEndTick != UNTIL_END) ? loopEndTick : startTick + clipLengthTicks();
        return Math.max(0, end);
    }

    /** Full source file length (ms). 0 = unknown. */
    public int getSourceDurationMs() {
        return sourceDurationMs;
    }

    public void setSourceDurationMs(int sourceDurationMs) {
        this.sourceDurationMs = Math.max(0, sourceDurationMs);
    }

    /** Sound category name this clip plays under (defaults to MASTER). */
    public String getSoundCategory() {
        return soundCategory;
    }

    public void setSoundCategory(String soundCategory) {
        // Null or blank falls back to MASTER, so the category is never empty.
        this.soundCategory = (soundCategory == null || soundCategory.isBlank()) ? "MASTER" : soundCategory;
    }

    /** Absolute-ms of a mid-clip removed section (one cut), or {@code -1} when not cut. */
    public int getCutStartMs() {
        return cutStartMs;
    }

    /** Absolute-ms end of the removed section (= where play resumes), or {@code -1} when not cut. */
    public int getCutEndMs() {
        return cutEndMs;
    }

    /** Sets a single removed section ("cut" a bit out). {@code (-1,-1)} clears it. */
    public void setCut(int startMs, int endMs) {
        if (startMs < 0 || endMs < 0 || endMs <= startMs) {
            this.cutStartMs = -1;
            this.cutEndMs = -1;
        } else {
            this.cutStartMs = startMs;
            this.cutEndMs = endMs;
        }
    }

    public void clearCut() {
        this.cutStartMs = -1;
        this.cutEndMs = -1;
    }

    /**
     * This checks the order again because fromJson writes both fields directly, without setCut's
     * checks.
     */
    public boolean hasCut() {
        return cutStartMs != -1 && cutEndMs != -1 && cutEndMs > cutStartMs;
    }

    /** Stereo pan: -1.0 (left) .. 0 (center) .. 1.0 (right) */
    public float getPan() {
        return pan;
    }

    public void setPan(float pan) {
        this.pan = Math.max(-1f, Math.min(1f, pan));
    }

    /** Number of times to play before stopping looping; 0 = infinite (until cutscene ends) */
    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = Math.max(0, loopCount);
    }

    /** Use smoothstep fade curves instead of linear. */
    public boolean isSmoothFades() {
        return smoothFades;
    }

    public void setSmoothFades(boolean smoothFades) {
        this.smoothFades = smoothFades;
    }

    /** Length (in ms) of the mid-clip cut that lies inside the trim window (0 when not cut). */
    private int cutWithinTrimMs() {
        if (!hasCut()) return 0;
        int cs = Math.max(cutStartMs, trimStartMs);
        int ce = Math.min(cutEndMs, effectiveTrimEndMs());
        return Math.max(0, ce - cs);
    }

    /** Length (in seconds) of the kept (trimmed, minus cut) audio played once. */
    public double clipLengthSeconds() {
        int endMs = effectiveTrimEndMs();
        double rawMs = Math.max(0, endMs - trimStartMs - cutWithinTrimMs());
        double rawSeconds = rawMs / 1000.0;
        return pitch > 0 ? rawSeconds / pitch : rawSeconds;
    }

    /** Length (in cutscene ticks) of the kept (trimmed, minus cut) audio played once. */
    public int clipLengthTicks() {
        // The timeline runs at 20 ticks per second. Rounding to the nearest tick means a clip
        // shorter than 25 ms has length 0 and is never active.
        return (int) Math.round(clipLengthSeconds() * 20.0);
    }

    /**
     * Playback gain in [0, 2] of this clip at a given <i>clip-local</i> tick: master
     * {@link #getVolume()} shaped by the free-form {@link #getEnvelope() envelope} plus the
     * fade-in/fade-out at the clip boundaries. Returns 0 when muted.
     */
    public float gainAt(float clipLocalTick, int clipLengthTicks) {
        if (muted) return 0f;
        float gain = this.volume;
        gain *= envelopeGainAt(clipLocalTick);
        if (fadeInTicks > 0 && clipLocalTick < fadeInTicks) {
            gain *= clamp01(clipLocalTick / fadeInTicks);
        }
        if (fadeOutTicks > 0 && clipLengthTicks > 0) {
            float fromEnd = clipLengthTicks - clipLocalTick;
            if (fromEnd < fadeOutTicks) {
                gain *= clamp01(fromEnd / fadeOutTicks);
            }
        }
        return Math.max(0f, Math.min(2f, gain));
    }

    /** Whether this clip is audible at the given absolute cutscene tick. */
    public boolean isActiveAt(float cutsceneTick, int cutsceneEndTick) {
        if (muted) return false;
        float local = cutsceneTick - startTick;
        if (local < 0) return false;
        int len = clipLengthTicks();
        if (len <= 0) return false;
        if (loop) {
            int end = (loopEndTick == UNTIL_END) ? cutsceneEndTick : loopEndTick;
            if (loopCount > 0) {
                // Stop once the requested number of passes has played.
                end = Math.min(end, startTick + loopCount * len);
            }
            return cutsceneTick < end;
        }
        return local < len;
    }

    /** Smoothstep fade curve in [0,1] when {@link #smoothFades} is on, else linear. */
    private float fadeCurve(float t) {
        float c = clamp01(t);
        return smoothFades ? c * c * (3f - 2f * c) : c;
    }

    /**
     * The clip-local play position at an absolute cutscene tick; for looping clips it wraps around
     * the clip length.
     */
    public float localPlayTick(float cutsceneTick) {
        float local = Math.max(0f, cutsceneTick - startTick);
        int len = clipLengthTicks();
        if (loop && len > 0) {
            return local % len;
        }
        return local;
    }

    /**
     * Absolute source-file position (in seconds) of this clip at an absolute cutscene tick, with
     * pitch, trim and the mid-clip cut applied.
     */
    public double sourceSecondsAt(float cutsceneTick) {
        // elapsed audible position within the clip (ms), with trim + mid-clip cut + pitch applied
        double audibleMs = (localPlayTick(cutsceneTick) / 20.0) * pitch * 1000.0;
        return mapAudibleToSourceMs(audibleMs) / 1000.0;
    }

    /**
     * Maps an audible clip position (ms, relative to trim start, with pitch applied) to the
     * absolute source-file position, hopping over the one removed section if audible time has
     * already reached it.
     */
    private double mapAudibleToSourceMs(double audibleMs) {
        double src = trimStartMs + audibleMs;
        if (hasCut()) {
            // The cut is clipped to the trim window here, the same way cutWithinTrimMs clips it,
            // so the source mapping and the clip length agree.
            int cs = Math.max(cutStartMs, trimStartMs);
            double beforeCut = cs - trimStartMs; // audible ms spent before the cut
            if (audibleMs >= beforeCut) {
                int ce = Math.max(cs, Math.min(cutEndMs, effectiveTrimEndMs()));
                src = ce + (audibleMs - beforeCut);
            }
        }
        return src;
    }

    /**
     * Timeline gain of this clip at an absolute cutscene tick: {@link #getVolume()} shaped by the
     * volume {@link #getEnvelope() envelope}, a fade-in from the clip start and a fade-out towards
     * the clip end (or loop end for looping clips). Muted clips return 0.
     */
    public float timelineGain(float cutsceneTick, int cutsceneEndTick) {
        if (muted) return 0f;
        float local = cutsceneTick - startTick;
        if (local < 0) return 0f;
        float gain = this.volume * envelopeGainAt(localPlayTick(cutsceneTick));
        if (fadeInTicks > 0 && local < fadeInTicks) {
            gain *= fadeCurve(local / fadeInTicks);
        }
        int endTick = loop ? (loopEndTick == UNTIL_END ? cutsceneEndTick : loopEndTick) : (startTick + clipLengthTicks());
        float fromEnd = endTick - cutsceneTick;
        if (fadeOutTicks > 0 && fromEnd < fadeOutTicks) {
            gain *= fadeCurve(fromEnd / fadeOutTicks);
        }
        return Math.max(0f, Math.min(2f, gain));
    }

    /** Linearly interpolates the volume envelope at a clip-local tick (clamped to the first/last point). */
    private float envelopeGainAt(float clipLocalTick) {
        if (envelope.isEmpty()) return 1f;
        VolumePoint first = envelope.get(0);
        if (clipLocalTick <= first.getTick()) return first.getGain();
        VolumePoint last = envelope.get(envelope.size() - 1);
        if (clipLocalTick >= last.getTick()) return last.getGain();
        for (int i = 0; i < envelope.size() - 1; i++) {
            VolumePoint a = envelope.get(i);
            VolumePoint b = envelope.get(i + 1);
            if (clipLocalTick >= a.getTick() && clipLocalTick <= b.getTick()) {
                int span = b.getTick() - a.getTick();
                if (span <= 0) return b.getGain();
                float t = (clipLocalTick - a.getTick()) / span;
                return a.getGain() + (b.getGain() - a.getGain()) * t;
            }
        }
        return last.getGain();
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString());
        json.addProperty("name", name);
        json.addProperty("file", fileName);
        json.addProperty("start", startTick);
        json.addProperty("trimStart", trimStartMs);
        json.addProperty("trimEnd", trimEndMs);
        json.addProperty("volume", volume);
        json.addProperty("fadeIn", fadeInTicks);
        json.addProperty("fadeOut", fadeOutTicks);
        json.addProperty("loop", loop);
        json.addProperty("loopEnd", loopEndTick);
        json.addProperty("pitch", pitch);
        json.addProperty("muted", muted);
        json.addProperty("extend", extendCutscene);
        json.addProperty("category", soundCategory);
        json.addProperty("cutStart", cutStartMs);
        json.addProperty("cutEnd", cutEndMs);
        json.addProperty("pan", pan);
        json.addProperty("loopCount", loopCount);
        json.addProperty("smoothFades", smoothFades);
        json.addProperty("sourceMs", sourceDurationMs);
        // An empty envelope is left out. fromJson treats a missing key as an empty envelope.
        if (!envelope.isEmpty()) {
            JsonArray points = new JsonArray();
            for (VolumePoint point : envelope) {
                points.add(point.toJson());
            }
            json.add("envelope", points);
        }
        return json;
    }

    public static CutsceneAudioTrack fromJson(JsonObject json) {
        CutsceneAudioTrack track = new CutsceneAudioTrack(
                UUID.fromString(json.get("id").getAsString()),
                json.has("name") ? json.get("name").getAsString() : "",
                json.has("file") ? json.get("file").getAsString() : "",
                json.has("start") ? json.get("start").getAsInt() : 0);
        if (json.has("trimStart")) track.trimStartMs = json.get("trimStart").getAsInt();
        if (json.has("trimEnd")) track.trimEndMs = json.get("trimEnd").getAsInt();
        if (json.has("volume")) track.volume = json.get("volume").getAsFloat();
        if (json.has("fadeIn")) track.fadeInTicks = json.get("fadeIn").getAsInt();
        if (json.has("fadeOut")) track.fadeOutTicks = json.get("fadeOut").getAsInt();
        if (json.has("loop")) track.loop = json.get("loop").getAsBoolean();
        if (json.has("loopEnd")) track.loopEndTick = json.get("loopEnd").getAsInt();
        if (json.has("pitch")) track.pitch = json.get("pitch").getAsFloat();
        if (json.has("muted")) track.muted = json.get("muted").getAsBoolean();
        if (json.has("extend")) track.extendCutscene = json.get("extend").getAsBoolean();
        if (json.has("category")) track.setSoundCategory(json.get("category").getAsString());
        if (json.has("cutStart")) track.cutStartMs = json.get("cutStart").getAsInt();
        if (json.has("cutEnd")) track.cutEndMs = json.get("cutEnd").getAsInt();
        if (json.has("pan")) track.pan = json.get("pan").getAsFloat();
        if (json.has("loopCount")) track.loopCount = json.get("loopCount").getAsInt();
        if (json.has("smoothFades")) track.smoothFades = json.get("smoothFades").getAsBoolean();
        if (json.has("sourceMs")) track.sourceDurationMs = json.get("sourceMs").getAsInt();
        if (json.has("envelope")) {
            for (JsonElement element : json.getAsJsonArray("envelope")) {
                VolumePoint point = VolumePoint.fromJson(element.getAsJsonObject());
                track.envelope.add(point);
            }
            // Saved points are re-sorted, since envelopeGainAt needs tick order whatever order the
            // file holds.
            track.envelope.sort(Comparator.comparingInt(VolumePoint::getTick));
        }
        return track;
    }

    public static String listToJson(List<CutsceneAudioTrack> tracks) {
        JsonArray array = new JsonArray();
        for (CutsceneAudioTrack track : tracks) {
            array.add(track.toJson());
        }
        return GSON.toJson(array);
    }

    public static List<CutsceneAudioTrack> listFromJson(String json) {
        List<CutsceneAudioTrack> tracks = new ArrayList<>();
        // Null or blank input gives an empty list, not an error.
        if (json == null || json.isBlank()) {
            return tracks;
        }
        // A bad element is skipped and the rest are kept. Malformed text yields an empty list.
        try {
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement element : array) {
                try {
                    tracks.add(fromJson(element.getAsJsonObject()));
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return tracks;
    }
}
