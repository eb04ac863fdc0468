/*
 * Decodes imported Ogg Vorbis files into OpenAL buffers plus a waveform outline, and caches one
 * decoded clip per audio identifier in a static map. get resolves the identifier to a file through
 * CutsceneAudioAssets and decodes it on first request. decode uses STB Vorbis to get interleaved
 * 16-bit samples, builds peaks with computePeaks, and uploads mono or stereo data to a new OpenAL
 * buffer. invalidate and clearCache delete the buffers of the entries they evict, so a clip's
 * buffer id must not be used after its entry is removed.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.audio;

import fr.evvirel.narrativecraft.NarrativeCraftMod;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;

import org.lwjgl.openal.AL10;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.libc.LibCStdlib;

public final class CutsceneAudioClip {

    /**
     * Also holds null for files that failed to decode, so a failure is not retried until
     * invalidate or clearCache removes the entry.
     */
    private static final Map<String, CutsceneAudioClip> CACHE = new HashMap<>();
    private static final int MAX_PEAKS = 4000;

    private final int buffer;
    private final int channels;
    private final int sampleRate;
    private final int frames;
    private final int durationMs;
    private final float[] peaks;

    private CutsceneAudioClip(int buffer, int channels, int sampleRate, int frames, float[] peaks) {
        this.buffer = buffer;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.frames = frames;
        // Long arithmetic avoids int overflow: 60 s at 48000 Hz is 2,880,000 frames, and that
        // times 1000 exceeds the int range; the result is 60000 ms. A zero sample rate gives 0.
        this.durationMs = sampleRate > 0 ? (int) ((long) frames * 1000L / sampleRate) : 0;
        this.peaks = peaks;
    }

    public int getBuffer() {
        return buffer;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getFrames() {
        return frames;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public float[] getPeaks() {
        return peaks;
    }

    /** The decoded clip for an identifier (cached), or {@code null} if it is missing / unreadable. */
    public static CutsceneAudioClip get(String audioIdentifier) {
        if (audioIdentifier == null || audioIdentifier.isBlank()) {
            return null;
        }
        // Uses containsKey rather than a null check on get, so a cached null is returned without
        // decoding again.
        if (CACHE.containsKey(audioIdentifier)) {
            return CACHE.get(audioIdentifier);
        }
        CutsceneAudioClip clip = decode(CutsceneAudioAssets.audioFile(audioIdentifier));
        CACHE.put(audioIdentifier, clip);
        return clip;
    }

    /** Forgets a cached clip so it is re-read from disk next time (also frees its OpenAL buffer). */
    public static void invalidate(String audioIdentifier) {
        CutsceneAudioClip clip = CACHE.remove(audioIdentifier);
        if (clip != null && clip.buffer != 0) {
            try {
                AL10.alDeleteBuffers(clip.buffer);
            } catch (Throwable ignored) {
            }
        }
    }

    /** Frees every cached clip and empties the cache. */
    public static void clearCache() {
        // Entries cached as null and buffers with id 0 are skipped. Delete errors are swallowed,
        // so one failing delete does not stop the cache from being emptied.
        for (CutsceneAudioClip clip : CACHE.values()) {
            if (clip != null && clip.buffer != 0) {
                try {
                    AL10.alDeleteBuffers(clip.buffer);
                } catch (Throwable ignored) {
                }
            }
        }
        CACHE.clear();
    }

    private static CutsceneAudioClip decode(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer channelsBuffer = stack.mallocInt(1);
            IntBuffer sampleRateBuffer = stack.mallocInt(1);
            ShortBuffer pcm = STBVorbis.stb_vorbis_decode_filename(file.getAbsolutePath(), channelsBuffer, sampleRateBuffer);
            if (pcm == null) {
                NarrativeCraftMod.LOGGER.warn("Could not decode cutscene audio {}", file.getName());
                return null;
            }
            int channels = channelsBuffer.get(0);
            int sampleRate = sampleRateBuffer.get(0);
            int totalShorts = pcm.limit();
            // Samples are interleaved, one per channel in each frame: 96000 shorts in stereo are
            // 48000 frames.
            int frames = channels > 0 ? totalShorts / channels : totalShorts;

            float[] peaks = computePeaks(pcm, channels, frames);

            // Only one or two channels can be uploaded; for more, the native sample memory is
            // released before returning null.
            if (channels > 2) {
                LibCStdlib.free(pcm);
                NarrativeCraftMod.LOGGER.warn("Unsupported channel count {} in cutscene audio {}", channels, file.getName());
                return null;
            }
            int format = channels == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;
            int buffer = AL10.alGenBuffers();
            // alBufferData copies the samples into the OpenAL buffer, so the native sample memory
            // can be freed right after.
            AL10.alBufferData(buffer, format, pcm, sampleRate);
            LibCStdlib.free(pcm);

            return new CutsceneAudioClip(buffer, channels, sampleRate, frames, peaks);
        } catch (Throwable t) {
            NarrativeCraftMod.LOGGER.warn("Could not decode cutscene audio {}", file, t);
            return null;
        }
    }

    /** Per-bucket peak amplitude (0..1) over the whole clip, for the waveform. */
    private static float[] computePeaks(ShortBuffer pcm, int channels, int frames) {
        if (frames <= 0 || channels <= 0) {
            return new float[0];
        }
        // At most one bucket per frame. For 10000 frames there are 4000 buckets with bounds 0, 2,
        // 5, 7, 10 and so on, so each spans 2 or 3 frames and the last ends at frame 10000.
        int buckets = Math.min(MAX_PEAKS, frames);
        float[] peaks = new float[buckets];
        for (int b = 0; b < buckets; b++) {
            // Bounds are spread over the whole clip, so the buckets end at the last frame.
            int startFrame = (int) ((long) b * frames / buckets);
            int endFrame = (int) ((long) (b + 1) * frames / buckets);
            int max = 0;
            for (int f = startFrame; f < endFrame; f++) {
                int base = f * channels;
                for (int c = 0; c < channels; c++) {
                    int index = base + c;
                    // Stops reading a frame whose samples would run past the buffer's limit.
                    if (index >= pcm.limit()) {
                        break;
                    }
                    int amp = Math.abs(pcm.get(index));
                    if (amp > max) {
                        max = amp;
                    }
                }
            }
            // Divides by 32768 and caps at 1: a sample of -32768 maps to exactly 1, and 16384 maps
            // to 0.5.
            peaks[b] = Math.min(1f, max / 32768f);
        }
        return peaks;
    }
}
