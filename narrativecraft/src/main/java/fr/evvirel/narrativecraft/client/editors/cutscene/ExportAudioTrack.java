/*
 * Turns a cutscene's audio tracks into ffmpeg inputs for the video export. collect resolves each
 * track into a record of source file, start delay, trim range, volume, pitch and sample rate,
 * dropping tracks with no file name, no file on disk, no volume, or that throw. prepareAll then
 * has ffmpeg write a WAV copy of each track that needs trimming or a pitch change. The copy comes
 * back as a record needing no further preparation. buildFilter gives the per-input filter chain
 * that applies volume and delay when the tracks are mixed.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.cutscene.audio.CutsceneAudioAssets;
import fr.evvirel.narrativecraft.client.editors.cutscene.audio.CutsceneAudioClip;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.narrative.cutscene.audio.CutsceneAudioTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A trimEndSeconds of -1 means no end trim, and a sampleRate of 0 means the rate is unknown, so
 * pitch is not applied.
 */
public record ExportAudioTrack(File source, double delaySeconds, double trimStartSeconds, double trimEndSeconds, float volume, float pitch, int sampleRate) {

    private static final float TICKS_PER_SECOND = 20.0F;

    /**
     * Per-track limit on how long one ffmpeg preparation may run.
     */
    private static final long PREPARE_TIMEOUT_SECONDS = 120;

    public static List<ExportAudioTrack> collect(Cutscene cutscene) {
        List<ExportAudioTrack> tracks = new ArrayList<>();
        if (cutscene == null) {
            return tracks;
        }
        for (CutsceneAudioTrack track : cutscene.getAudioTracks()) {
            try {
                ExportAudioTrack resolved = resolve(track);
                if (resolved != null) {
                    tracks.add(resolved);
                }
            } catch (Throwable t) {
                NarrativeCraftMod.LOGGER.warn("[NC-RENDER] skipping audio track {}", track.getName(), t);
            }
        }
        return tracks;
    }

    private static ExportAudioTrack resolve(CutsceneAudioTrack track) {
        String fileName = track.getFileName();
        if (fileName == null || fileName.isBlank()) {
            return null;
        }

        File file = CutsceneAudioAssets.audioFile(fileName);
        if (!file.isFile()) {
            return null;
        }

        float volume = track.getVolume();
        if (volume <= 0.0F) {
            return null;
        }

        // Negative trims are clamped to 0; 1500 ms becomes 1.5 s.
        double trimStart = Math.max(0, track.getTrimStartMs()) / 1000.0;
        // A trim end of 0 or less means the track is not trimmed at the end
        int trimEndMs = track.effectiveTrimEndMs();
        double trimEnd = trimEndMs > 0 ? trimEndMs / 1000.0 : -1.0;
        // Start tick to seconds: tick 30 gives a 1.5 s delay.
        double delay = Math.max(0, track.getStartTick()) / TICKS_PER_SECOND;

        // Stays 0 when no clip is loaded, which disables the pitch step in prepare.
        int sampleRate = 0;
        CutsceneAudioClip clip = CutsceneAudioClip.get(fileName);
        if (clip != null) {
            sampleRate = clip.getSampleRate();
        }

        return new ExportAudioTrack(file, delay, trimStart, trimEnd, volume, track.getPitch(), sampleRate);
    }

    /**
     * Output order matches input order, and each track's position names its temporary file.
     */
    public static List<ExportAudioTrack> prepareAll(String ffmpeg, File tempDir, List<ExportAudioTrack> tracks) {
        List<ExportAudioTrack> prepared = new ArrayList<>(tracks.size());
        int index = 0;
        for (ExportAudioTrack track : tracks) {
            prepared.add(track.prepare(ffmpeg, tempDir, index++));
        }
        return prepared;
    }

    /**
     * @return {@code true} if ffmpeg must first write a trimmed or pitched copy of the source
     */
    private boolean needsPreparation() {
        // An end trim counts only when it lies after the start trim; the -1 "no end" value never
        // does.
        return trimStartSeconds > 0.0 || trimEndSeconds > trimStartSeconds || (sampleRate > 0 && Math.abs(pitch - 1.0F) > 0.01F);
    }

    private ExportAudioTrack prepare(String ffmpeg, File tempDir, int index) {
        if (!needsPreparation()) {
            return this;
        }

        // The prepared copy is written as 16-bit PCM WAV
        File target = new File(tempDir, "nc_audio_" + index + ".wav");
        List<String> command = new ArrayList<>();
        command.add(ffmpeg);
        command.add("-y");
        command.add("-hide_banner");
        command.add("-loglevel");
        command.add("error");

        // BEFORE input in order to seek in the source instead of explicitely decoding up to the trim point
        if (trimStartSeconds > 0.0) {
            command.add("-ss");
            command.add(format(trimStartSeconds));
        }
        if (trimEndSeconds > trimStartSeconds) {
            command.add("-t");
            // The duration is the trimmed span: a 2.0 s start and 5.5 s end give -t 3.5000.
            command.add(format(trimEndSeconds - trimStartSeconds));
        }
        command.add("-i");
        command.add(source.getAbsolutePath());

        // Pitch is applied by retagging the sample rate and resampling back to the original rate
        if (sampleRate > 0 && Math.abs(pitch - 1.0F) > 0.01F) {
            command.add("-af");
            // With 44100 Hz and pitch 1.5 this gives asetrate=66150,aresample=44100, so the sound
            // plays faster and higher at the original rate.
            command.add("asetrate=" + Math.round(sampleRate * (double) pitch) + ",aresample=" + sampleRate);
        }

        command.add("-c:a");
        command.add("pcm_s16le");
        command.add(target.getAbsolutePath());

        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Drain the output so ffmpeg cannot block on a full pipe
            process.getInputStream().readAllBytes();
            if (!process.waitFor(PREPARE_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new IllegalStateException("timed out");
            }
            if (process.exitValue() != 0 || !target.isFile()) {
                throw new IllegalStateException("ffmpeg exit " + process.exitValue());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return this;
        } catch (Throwable t) {
            NarrativeCraftMod.LOGGER.warn("[NC-RENDER] could not pre-trim {}, using it whole", source.getName(), t);
            return this;
        }

        // Points at the WAV with trim and pitch cleared, so it needs no further preparation;
        // volume and delay are still applied by buildFilter.
        return new ExportAudioTrack(target, delaySeconds, 0.0, -1.0, volume, 1.0F, sampleRate);
    }

    /**
     * @return The ffmpeg filter chain for this input, from <I>[index:a]</I> to <I>[label]</I>.
     * Volume &rarr; delay; filters left at their defaults are omitted
     */
    public String buildFilter(int inputIndex, String label) {
        StringBuilder filter = new StringBuilder();
        // Input 2 with volume 0.5, delay 1.5 s and label a2 gives
        // [2:a]volume=0.5000,adelay=1500:all=1[a2].
        filter.append('[').append(inputIndex).append(":a]");

        boolean any = false;
        if (Math.abs(volume - 1.0F) > 0.001F) {
            filter.append("volume=").append(format(volume));
            any = true;
        }
        if (delaySeconds > 0.0) {
            if (any) {
                filter.append(',');
            }
            // all=1 delays every channel
            filter.append("adelay=").append(Math.round(delaySeconds * 1000.0)).append(":all=1");
            any = true;
        }
        // A chain without any filter still needs one to be valid
        if (!any) {
            filter.append("anull");
        }

        filter.append('[').append(label).append(']');
        return filter.toString();
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the system locale.
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.4f", value);
    }
}
