/*
 * Plays main-screen audio through OpenAL: OGG files found by MainScreenAssets.musicFile are
 * decoded by STB Vorbis into 16-bit PCM buffers. There is a single music source, which can loop,
 * and any number of one-shot effect sources. Music state lives in static fields, so playMusic
 * replaces whatever track is loaded. Effect buffers are cached by file name, while effect sources
 * are reclaimed lazily once they stop. Each gain set here passes through effectiveGain, and
 * stopAll releases every source and buffer the class holds.
 */
package fr.evvirel.narrativecraft.client.mainScreen;

import fr.evvirel.narrativecraft.NarrativeCraftMod;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;

import org.lwjgl.openal.AL10;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.libc.LibCStdlib;

public final class MainScreenMusicPlayer {

    private MainScreenMusicPlayer() {}

    /**
     * OpenAL name of the music source. 0 means no music, and each method checks for 0 before
     * touching OpenAL.
     */
    private static int musicSource = 0;
    /**
     * Buffer attached to musicSource; stopMusic deletes both.
     */
    private static int musicBuffer = 0;
    /**
     * Name of the loaded track, compared by playMusic to avoid restarting the same track;
     * stopMusic resets it to empty.
     */
    private static String currentMusic = "";
    /**
     * Last volume passed to setMusicVolume, before effectiveGain scaling.
     */
    private static float musicGain = 1.0f;

    /**
     * Decoded effect buffers keyed by file name, kept until stopAll so that replaying a sound
     * skips decoding.
     */
    private static final Map<String, Integer> SFX_BUFFERS = new HashMap<>();

    /**
     * Sources started by playSfx; cleanupFinishedSfx deletes the stopped ones on the next playSfx
     * call.
     */
    private static final List<Integer> SFX_SOURCES = new ArrayList<>();

    /**
     * A null or blank name only stops music. A repeat request for the playing track only changes
     * its volume, so playback is not restarted; a track that has stopped playing fails the
     * isPlaying check and is restarted.
     */
    public static void playMusic(String fileName, boolean loop, float volume) {
        if (fileName == null || fileName.isBlank()) {
            stopMusic();
            return;
        }
        if (fileName.equals(currentMusic) && musicSource != 0 && isPlaying(musicSource)) {

            setMusicVolume(volume);
            return;
        }
        // The old track is released before decoding, so a failed decode leaves silence rather than
        // the old music.
        stopMusic();
        try {
            int buffer = decodeToBuffer(MainScreenAssets.musicFile(fileName));
            // decodeToBuffer returns 0 for a missing or undecodable file. The fields are already
            // cleared, so nothing more is needed.
            if (buffer == 0) return;

            int source = AL10.alGenSources();
            AL10.alSourcei(source, AL10.AL_BUFFER, buffer);
            AL10.alSourcei(source, AL10.AL_LOOPING, loop ? AL10.AL_TRUE : AL10.AL_FALSE);

            // The fields are set before setMusicVolume so that it sees a nonzero musicSource and
            // applies the gain before playback starts.
            musicSource = source;
            musicBuffer = buffer;
            currentMusic = fileName;
            setMusicVolume(volume);
            AL10.alSourcePlay(source);
        } catch (Throwable t) {
            NarrativeCraftMod.LOGGER.warn("Could not play main screen music {}", fileName, t);
            // stopMusic resets whatever fields were assigned, so the next playMusic with this name
            // does not take the same-track shortcut.
            stopMusic();
        }
    }

    /**
     * Applies effectiveGain(volume) to the music source when one exists. OpenAL errors are
     * swallowed, so a volume change never throws.
     */
    public static void setMusicVolume(float volume) {
        musicGain = volume;
        if (musicSource != 0) {
            try {
                AL10.alSourcef(musicSource, AL10.AL_GAIN, effectiveGain(volume));
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * The source is deleted before its buffer because OpenAL refuses to delete a buffer still
     * attached to a source. Each field is zeroed even if its call throws, so repeated calls are
     * harmless.
     */
    public static void stopMusic() {
        if (musicSource != 0) {
            try {
                AL10.alSourceStop(musicSource);
                AL10.alDeleteSources(musicSource);
            } catch (Throwable ignored) {
            }
            musicSource = 0;
        }
        if (musicBuffer != 0) {
            try {
                AL10.alDeleteBuffers(musicBuffer);
            } catch (Throwable ignored) {
            }
            musicBuffer = 0;
        }
        currentMusic = "";
    }

    /**
     * Each call gets a fresh source, so the same sound can overlap itself while sharing one cached
     * buffer. The gain is effectiveGain(1.0f).
     */
    public static void playSfx(String fileName) {
        if (fileName == null || fileName.isBlank()) return;
        // Stopped sources are reclaimed first, so the list grows only with sounds still playing.
        cleanupFinishedSfx();
        try {
            Integer buffer = SFX_BUFFERS.get(fileName);
            if (buffer == null) {
                buffer = decodeToBuffer(MainScreenAssets.musicFile(fileName));
                // A failed decode is not cached, so a later call tries the file again.
                if (buffer == 0) return;
                SFX_BUFFERS.put(fileName, buffer);
            }
            int source = AL10.alGenSources();
            AL10.alSourcei(source, AL10.AL_BUFFER, buffer);
            AL10.alSourcef(source, AL10.AL_GAIN, effectiveGain(1.0f));
            AL10.alSourcePlay(source);
            SFX_SOURCES.add(source);
        } catch (Throwable t) {
            NarrativeCraftMod.LOGGER.warn("Could not play main screen sound {}", fileName, t);
        }
    }

    /**
     * Sources are deleted before the cached buffers they reference, for the same reason as in
     * stopMusic.
     */
    public static void stopAll() {
        stopMusic();
        for (int source : SFX_SOURCES) {
            try {
                AL10.alSourceStop(source);
                AL10.alDeleteSources(source);
            } catch (Throwable ignored) {
            }
        }
        SFX_SOURCES.clear();
        for (int buffer : SFX_BUFFERS.values()) {
            try {
                AL10.alDeleteBuffers(buffer);
            } catch (Throwable ignored) {
            }
        }
        SFX_BUFFERS.clear();
    }

    /**
     * Deletes and drops any source whose state is not AL_PLAYING. If the query or the delete
     * throws, the entry is dropped anyway.
     */
    private static void cleanupFinishedSfx() {
        SFX_SOURCES.removeIf(source -> {
            try {
                if (AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) != AL10.AL_PLAYING) {
                    AL10.alDeleteSources(source);
                    return true;
                }
            } catch (Throwable t) {
                return true;
            }
            return false;
        });
    }

    /**
     * Any OpenAL error counts as not playing, which makes playMusic restart the track.
     */
    private static boolean isPlaying(int source) {
        try {
            return AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Clamps the request to 0..1 and multiplies it by the option values for MASTER and MUSIC; if
     * reading them throws, both stay 1.0. Example: requested 1.5, master 0.8, music 0.5 gives 1.0
     * × 0.8 × 0.5 = 0.4.
     */
    private static float effectiveGain(float requested) {
        float master = 1.0f;
        float music = 1.0f;
        try {
            master = Minecraft.m_91087_().f_91066_.m_92147_(SoundSource.MASTER);
            music = Minecraft.m_91087_().f_91066_.m_92147_(SoundSource.MUSIC);
        } catch (Throwable ignored) {
        }
        return Math.max(0.0f, Math.min(1.0f, requested)) * master * music;
    }

    /**
     * Decodes the whole file into memory. stb_vorbis_decode_filename also writes the channel count
     * and sample rate into the two stack-allocated ints. Returns a buffer name, or 0 for a missing
     * file or any failure.
     */
    private static int decodeToBuffer(File file) {
        if (file == null || !file.isFile()) return 0;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer channelsBuffer = stack.mallocInt(1);
            IntBuffer sampleRateBuffer = stack.mallocInt(1);
            ShortBuffer pcm = STBVorbis.stb_vorbis_decode_filename(file.getAbsolutePath(), channelsBuffer, sampleRateBuffer);
            if (pcm == null) {
                NarrativeCraftMod.LOGGER.warn("Could not decode OGG {}", file.getName());
                return 0;
            }
            int channels = channelsBuffer.get(0);
            int sampleRate = sampleRateBuffer.get(0);
            // One channel is uploaded as mono 16-bit; any other count is uploaded as stereo
            // 16-bit.
            int format = channels == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;

            int buffer = AL10.alGenBuffers();
            AL10.alBufferData(buffer, format, pcm, sampleRate);
            // STB allocated the PCM with malloc, so it is freed with libc free once alBufferData
            // has copied it into OpenAL.
            LibCStdlib.free(pcm);
            return buffer;
        } catch (Throwable t) {
            NarrativeCraftMod.LOGGER.warn("Could not decode OGG {}", file, t);
            return 0;
        }
    }
}
