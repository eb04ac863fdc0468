package fr.evvirel.narrativecraft.client.editors.cutscene.audio;

import fr.evvirel.narrativecraft.NarrativeCraftMod;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Imported cutscene audio files kept in one folder, addressed by file name.
 */
public final class CutsceneAudioAssets {

    private CutsceneAudioAssets() {}

    /** {@code config/narrativecraft/cutscene_audio/}, created on demand. */
    public static File audioFolder() {
        File dir = new File(Minecraft.m_91087_().f_91069_, "config/narrativecraft/cutscene_audio");
        // The mkdirs result is not checked; a folder that cannot be created shows up later as a
        // failed copy.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The on-disk file backing an audio identifier (which may not exist). */
    public static File audioFile(String audioIdentifier) {
        // The identifier is used directly as a file name inside the audio folder.
        return new File(audioFolder(), audioIdentifier);
    }

    /** Whether the audio identifier points to an existing imported file. */
    public static boolean exists(String audioIdentifier) {
        return audioIdentifier != null && !audioIdentifier.isBlank() && audioFile(audioIdentifier).isFile();
    }

    /**
     * Opens a native file picker limited to {@code .ogg} files and, if a file is chosen, copies it into
     * the asset folder under a unique name.
     *
     * @return the stored identifier (the unique file name), or {@code null} if cancelled / unsupported
     */
    public static String importAudio() {
        String path = pickFile("Select an OGG audio file", new String[] {"*.ogg", "*.oga"}, "OGG audio (*.ogg)");
        if (path == null || path.isBlank()) {
            return null;
        }
        try {
            File source = new File(path);
            if (!source.isFile()) {
                return null;
            }
            // The 8-character random prefix keeps two imports with the same name apart. For
            // example, "My Song!.ogg" becomes "3f2a9c1e_my_song_.ogg".
            String unique = UUID.randomUUID().toString().substring(0, 8) + "_" + sanitize(source.getName());
            File target = audioFile(unique);
            // REPLACE_EXISTING makes a prefix collision overwrite instead of fail.
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return unique;
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.warn("Could not import cutscene audio {}", path, e);
            return null;
        }
    }

    /** Native open-file dialog (lwjgl TinyFileDialogs). */
    private static String pickFile(String title, String[] patterns, String description) {
        // The filter strings live on the stack frame, which stays pushed until the dialog returns.
        // Catching Throwable turns a missing native library into a null result.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(patterns.length);
            for (String pattern : patterns) {
                filters.put(stack.UTF8(pattern));
            }
            // flip() sets the limit to the number of patterns and rewinds for reading.
            filters.flip();
            return TinyFileDialogs.tinyfd_openFileDialog(title, "", filters, description, false);
        } catch (Throwable t) {
            NarrativeCraftMod.LOGGER.warn("Native file picker unavailable", t);
            return null;
        }
    }

    private static String sanitize(String name) {
        // Locale.ROOT keeps lowercasing independent of the user's locale. Only an empty name can
        // end up blank.
        String clean = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
        return clean.isBlank() ? "audio.ogg" : clean;
    }
}
