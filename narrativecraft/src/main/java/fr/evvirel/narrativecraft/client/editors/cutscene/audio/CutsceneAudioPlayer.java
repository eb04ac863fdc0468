/*
 * Keeps one OpenAL source for each cutscene audio track, plus a separate preview source, playing
 * at the sample offset the timeline asks for. Each sync call walks the scene's tracks and creates
 * a source on demand through ensureSource. It then pushes gain, pitch, pan and seek position
 * through applyPlayback. Sources are deleted for tracks that are paused, inactive, missing their
 * clip or gone from the scene. Sources live in the static SOURCES map keyed by track id and in
 * previewSource, so every method shares that state, and a source id of 0 means no source
 * throughout.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.audio;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.editors.cutscene.RenderClock;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.narrative.cutscene.audio.CutsceneAudioTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.sounds.SoundSource;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;

/**
 * Drives live OpenAL source state for cutscene audio tracks.
 */
public final class CutsceneAudioPlayer {

    /**
     * Maps each track id to its live OpenAL source; entries are added only by ensureSource and
     * removed by stopTrack or stopAll.
     */
    private static final Map<UUID, Integer> SOURCES = new HashMap<>();
    /**
     * Drift allowed between a playing source and the timeline before applyPlayback seeks; at 44100
     * Hz this is about 5292 samples.
     */
    private static final double RESYNC_THRESHOLD_SEC = 0.12;

    /**
     * Used only by preview and kept apart from SOURCES; 0 when none exists, with previewTrackId
     * naming the track it was built for.
     */
    private static int previewSource = 0;
    private static UUID previewTrackId = null;

    private CutsceneAudioPlayer() {}

    /** Keeps every track's source in step with the cutscene at the given tick. */
    public static void sync(Cutscene scene, float sceneTicks, boolean playing) {
        if (scene == null) {
            return;
        }

        List<CutsceneAudioTrack> tracks = scene.getAudioTracks();
        int maxTick = scene.getMaxTick();
        // Ids seen in this pass, used afterwards to find SOURCES entries whose track has left the
        // scene.
        Set<UUID> active = new HashSet<>();

        for (CutsceneAudioTrack track : tracks) {
            active.add(track.getId());
            CutsceneAudioClip clip = CutsceneAudioClip.get(track.getFileName());
            if (clip == null) {
                stopTrack(track.getId());
                continue;
            }
            // Records the clip's duration on the track when its stored value is zero or negative.
            if (track.getSourceDurationMs() <= 0) {
                track.setSourceDurationMs(clip.getDurationMs());
            }

            // A paused cutscene or a tick outside the track frees the source, so resuming builds a
            // fresh source that is seeked before it plays.
            if (!playing || !track.isActiveAt(sceneTicks, maxTick)) {
                stopTrack(track.getId());
                continue;
            }

            int source = ensureSource(track.getId(), clip);
            // Source creation failed; the track is skipped this pass and retried on the next sync.
            if (source == 0) {
                continue;
            }

            double desiredSec = track.sourceSecondsAt(sceneTicks);
            applyPlayback(source, clip, desiredSec, track.getPitch(),
                    track.timelineGain(sceneTicks, maxTick), track.getSoundCategory(), track.getPan());
        }

        // Stop sources for tracks no longer in the cutscene
        List<UUID> stale = new ArrayList<>();
        // Ids are collected first because stopTrack removes from SOURCES, and removing inside this
        // keySet loop would throw ConcurrentModificationException.
        for (UUID id : SOURCES.keySet()) {
            if (!active.contains(id)) {
                stale.add(id);
            }
        }
        for (UUID id : stale) {
            stopTrack(id);
        }
    }

    /** Previews a single track at a clip-local tick. */
    public static void preview(CutsceneAudioTrack track, float localTick, boolean playing) {
        // Unlike sync, this works from a track-local tick and owns a single source, so previewing
        // a different track deletes the old source.
        if (track == null || !playing) {
            stopPreview();
            return;
        }

        CutsceneAudioClip clip = CutsceneAudioClip.get(track.getFileName());
        if (clip == null) {
            stopPreview();
            return;
        }

        // Rebuilds the source when none exists or the previewed track changed.
        if (previewSource == 0 || !track.getId().equals(previewTrackId)) {
            stopPreview();
            previewSource = genSource(clip);
            previewTrackId = track.getId();
        }

        if (previewSource == 0) {
            return;
        }

        // The start tick is added back so sourceSecondsAt sees the same kind of tick sync passes;
        // start 40 and local tick 10 read the source at tick 50.
        double desiredSec = track.sourceSecondsAt(localTick + track.getStartTick());
        applyPlayback(previewSource, clip, desiredSec, track.getPitch(),
                track.gainAt(localTick, track.clipLengthTicks()), track.getSoundCategory(), track.getPan());
    }

    public static void stopPreview() {
        if (previewSource != 0) {
            deleteSource(previewSource);
            previewSource = 0;
        }
        previewTrackId = null;
    }

    /**
     * Releases every track source and the preview; the next sync or preview call creates new ones.
     */
    public static void stopAll() {
        for (int src : SOURCES.values()) {
            deleteSource(src);
        }
        SOURCES.clear();
        stopPreview();
    }

    private static void stopTrack(UUID trackId) {
        Integer src = SOURCES.remove(trackId);
        if (src != null) {
            deleteSource(src);
        }
    }

    private static int ensureSource(UUID trackId, CutsceneAudioClip clip) {
        Integer existing = SOURCES.get(trackId);
        // A stored 0 is treated as absent.
        if (existing != null && existing != 0) {
            return existing;
        }
        int source = genSource(clip);
        if (source != 0) {
            SOURCES.put(trackId, source);
        }
        return source;
    }

    /**
     * Builds a non-looping, listener-relative source at the origin with rolloff 0, so distance
     * never attenuates it; any failure is logged and yields 0.
     */
    private static int genSource(CutsceneAudioClip clip) {
        try {
            int src = AL10.alGenSources();
            AL10.alSourcei(src, AL10.AL_BUFFER, clip.getBuffer());
            AL10.alSourcei(src, AL10.AL_LOOPING, AL10.AL_FALSE);
            AL10.alSourcei(src, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
            AL10.alSource3f(src, AL10.AL_POSITION, 0, 0, 0);
            AL10.alSource3f(src, AL10.AL_VELOCITY, 0, 0, 0);
            AL10.alSourcef(src, AL10.AL_ROLLOFF_FACTOR, 0.0f);
            return src;
        } catch (Throwable t) {
            NarrativeCraftMod.LOGGER.warn("Could not create cutscene audio source", t);
            return 0;
        }
    }

    /**
     * Stops before deleting; errors are swallowed because callers have already dropped their
     * reference to the source.
     */
    private static void deleteSource(int source) {
        if (source == 0) return;
        try {
            AL10.alSourceStop(source);
            AL10.alDeleteSources(source);
        } catch (Throwable ignored) {}
    }

    private static void applyPlayback(int source, CutsceneAudioClip clip, double desiredSec, float pitch, float gain, String soundCategory, float pan) {
        try {
            AL10.alSourcef(source, AL10.AL_GAIN, effectiveGain(gain, soundCategory));
            // Scale the pitch by RenderClock's rate so the audio stays in step with the cutscene clock.
            float clockScale = RenderClock.getScale();
            // Clamped to 0.05..4.0, so pitch 1.5 at clock scale 3 asks for 4.5 and plays at 4.0.
            AL10.alSourcef(source, AL10.AL_PITCH, Math.max(0.05f, Math.min(4.0f, pitch * clockScale)));

            // A nonzero pan places the relative source at x in -1..1, one unit along -z, so it
            // sounds left or right; pan 0 puts it back at the centre.
            if (pan != 0.0f) {
                AL10.alSource3f(source, AL10.AL_POSITION, Math.max(-1.0f, Math.min(1.0f, pan)), 0, -1.0f);
            } else {
                AL10.alSource3f(source, AL10.AL_POSITION, 0, 0, 0);
            }

            int sampleRate = clip.getSampleRate();
            int frames = clip.getFrames();
            // Converts seconds to a sample index clamped to the clip: at 48000 Hz, 2.5 s gives
            // 120000, and an index past the end becomes frames - 1.
            int desiredSample = (int) Math.round(desiredSec * sampleRate);
            if (desiredSample < 0) desiredSample = 0;
            if (frames > 0 && desiredSample >= frames) {
                desiredSample = frames - 1;
            }

            int state = AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE);
            // A stopped or new source is seeked before it starts, so playback begins at the
            // timeline position.
            if (state != AL10.AL_PLAYING) {
                AL10.alSourcei(source, AL11.AL_SAMPLE_OFFSET, desiredSample);
                AL10.alSourcePlay(source);
                return;
            }

            int currentSample = AL10.alGetSourcei(source, AL11.AL_SAMPLE_OFFSET);
            // While playing, the source is seeked only when drift passes the threshold, so small
            // drift does not cause a seek every frame.
            double driftSec = Math.abs(currentSample - desiredSample) / (double) Math.max(1, sampleRate);
            if (driftSec > RESYNC_THRESHOLD_SEC) {
                AL10.alSourcei(source, AL11.AL_SAMPLE_OFFSET, desiredSample);
            }
        } catch (Throwable ignored) {
            // OpenAL issues should not crash the editor.
        }
    }

    /**
     * Multiplies the track gain, clamped to 0..2, by the master volume and the category volume
     * from the client options; gain 1.5, master 0.8 and category 0.5 give 0.6. A MASTER category
     * is counted once, and if reading the options throws, both factors stay 1.
     */
    private static float effectiveGain(float trackGain, String soundCategory) {
        float master = 1.0f;
        float category = 1.0f;
        try {
            Options options = Minecraft.m_91087_().f_91066_;
            master = options.m_92147_(SoundSource.MASTER);
            SoundSource source = parseCategory(soundCategory);
            category = source == SoundSource.MASTER ? 1.0f : options.m_92147_(source);
        } catch (Throwable ignored) {}
        float clamped = Math.max(0.0f, Math.min(2.0f, trackGain));
        return clamped * master * category;
    }

    /**
     * Trims and upper-cases the name, so " music " maps to MUSIC; null, blank or unknown names
     * fall back to MASTER.
     */
    private static SoundSource parseCategory(String soundCategory) {
        if (soundCategory == null || soundCategory.isBlank()) {
            return SoundSource.MASTER;
        }
        try {
            return SoundSource.valueOf(soundCategory.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return SoundSource.MASTER;
        }
    }
}
