package fr.evvirel.narrativecraft.client.mainScreen;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.evvirel.narrativecraft.NarrativeCraftMod;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Resolves the editable main-menu asset folders and loads menu textures.
 *
 * <p>Assets live in the Minecraft config directory:
 * <ul>
 *   <li>{@code config/narrativecraft/mainscreen/images/} — any PNG</li>
 *   <li>{@code config/narrativecraft/mainscreen/music/}  — any OGG</li>
 * </ul>
 *
 * <p>Images are registered as dynamic textures and cached by file name;
 * {@link #refresh(String)} forces a re-read after a file is replaced on disk.
 */
public final class MainScreenAssets {

    /**
     * Keyed by the raw file name. A null value is stored for files that failed to load, so they
     * are not retried every frame until refresh.
     */
    private static final Map<String, ResourceLocation> TEXTURE_CACHE = new HashMap<>();
    /** name -> {width, height} of the loaded image. */
    private static final Map<String, int[]> SIZE_CACHE = new HashMap<>();

    private MainScreenAssets() {}

    // --- folders ---------------------------------------------------

    public static File rootFolder() {
        File root = new File(Minecraft.m_91087_().f_91069_, "config/narrativecraft/mainscreen");
        // Folders are created on demand by every accessor call, and the mkdirs result is not
        // checked.
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }

    public static File imagesFolder() {
        File folder = new File(rootFolder(), "images");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static File musicFolder() {
        File folder = new File(rootFolder(), "music");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    // --- listing ---------------------------------------------------

    /** File names of every PNG currently in the images folder (sorted). */
    public static List<String> listImages() {
        return listFiles(imagesFolder(), ".png");
    }

    /** File names of every OGG/OGA currently in the music folder (sorted). */
    public static List<String> listMusic() {
        List<String> oga = listFiles(musicFolder(), ".ogg");
        // The .oga names are appended after the .ogg names and the merged list is re-sorted
        // case-insensitively, so the two kinds interleave in a single order.
        oga.addAll(listFiles(musicFolder(), ".oga"));
        oga.sort(String::compareToIgnoreCase);
        return oga;
    }

    private static List<String> listFiles(File dir, String suffix) {
        List<String> out = new ArrayList<>();
        // The name is lowercased before matching, so ".PNG" also matches. The suffix must be
        // passed in lowercase.
        File[] files = dir.listFiles((d, name) -> name.toLowerCase(Locale.ROOT).endsWith(suffix));
        // listFiles returns null when the directory cannot be read, and that case yields an empty
        // list.
        if (files == null) return out;
        Arrays.sort(files);
        for (File f : files) {
            out.add(f.getName());
        }
        return out;
    }

    public static File imageFile(String name) {
        return new File(imagesFolder(), name);
    }

    public static File musicFile(String name) {
        return new File(musicFolder(), name);
    }

    // --- textures --------------------------------------------------

    /** Returns a registered texture for the image, or null if it could not be loaded. */
    public static ResourceLocation getTexture(String name) {
        if (name == null || name.isBlank()) return null;
        // containsKey is used rather than a null check, so a cached failure (null) is returned
        // without reloading.
        if (TEXTURE_CACHE.containsKey(name)) {
            return TEXTURE_CACHE.get(name);
        }
        ResourceLocation loc = load(name);
        TEXTURE_CACHE.put(name, loc);
        return loc;
    }

    private static ResourceLocation load(String name) {
        File file = imageFile(name);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            NativeImage image = NativeImage.m_85058_(in);
            SIZE_CACHE.put(name, new int[]{image.m_84982_(), image.m_85084_()});
            DynamicTexture texture = new DynamicTexture(image);
            // The texture id comes from the sanitized name, so "My Logo.PNG" registers under the
            // prefix plus "my_logo.png".
            return Minecraft.m_91087_().m_91097_()
                    .m_118490_("narrativecraft_mainscreen_" + sanitize(name), texture);
        } catch (Exception exception) {
            NarrativeCraftMod.LOGGER.warn("Could not load main screen image {}", name, exception);
            return null;
        }
    }

    /** Returns the pixel dimensions of an image, or null if it cannot be read. */
    public static int[] getSize(String name) {
        if (name == null) return null;
        if (!SIZE_CACHE.containsKey(name)) {
            // If loading fails, no size is stored and getTexture caches null. Later calls then
            // return null without another disk read until refresh.
            getTexture(name); // loading caches the size
        }
        return SIZE_CACHE.get(name);
    }

    /** Draws an image asset into a target box at an opacity (0..1). No-op if missing. */
    public static void draw(GuiGraphics graphics, String name, int x, int y, int width, int height, float opacity) {
        ResourceLocation location = getTexture(name);
        if (location == null) return;
        int[] size = getSize(name);
        // When the size is unknown the box size is used. Either way the UV region covers the whole
        // texture, so the full image is stretched into the box.
        int textureWidth = size != null ? size[0] : width;
        int textureHeight = size != null ? size[1] : height;
        RenderSystem.enableBlend();
        // Opacity is clamped to 0..1. The tint is reset right after drawing so later draws are not
        // faded.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, Math.max(0.0F, Math.min(1.0F, opacity)));
        graphics.m_280411_(location, x, y, width, height, 0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /** Removes a cached texture/size so the next draw reloads it from disk. */
    public static void refresh(String name) {
        releaseTexture(TEXTURE_CACHE.remove(name));
        SIZE_CACHE.remove(name);
    }

    /** Refreshes every cached asset. */
    public static void refreshAll() {
        TEXTURE_CACHE.values().forEach(MainScreenAssets::releaseTexture);
        TEXTURE_CACHE.clear();
        SIZE_CACHE.clear();
    }

    // --- import via native file picker -----------------------------

    /**
     * Opens the OS file picker for an image, copies the chosen file into the
     * images folder, and returns its stored name. Returns null on cancel/failure.
     */
    public static String importImage() {
        String path = pickFile("Select an image", new String[]{"*.png"}, "PNG image (*.png)");
        return copyInto(path, imagesFolder());
    }

    /**
     * Opens the OS file picker for an OGG audio file, copies it into the music
     * folder, and returns its stored name. Returns null on cancel/failure.
     */
    public static String importMusic() {
        String path = pickFile("Select an OGG audio file", new String[]{"*.ogg", "*.oga"}, "OGG audio (*.ogg)");
        return copyInto(path, musicFolder());
    }

    private static String pickFile(String title, String[] patterns, String description) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The filter strings live on the LWJGL stack and are freed when the try block closes.
            // flip() makes the buffer's contents readable from index 0.
            PointerBuffer filters = stack.mallocPointer(patterns.length);
            for (String pattern : patterns) {
                filters.put(stack.UTF8(pattern));
            }
            filters.flip();
            // Returns null when the user cancels.
            return TinyFileDialogs.tinyfd_openFileDialog(title, "", filters, description, false);
        } catch (Throwable throwable) {
            NarrativeCraftMod.LOGGER.warn("Native file picker unavailable", throwable);
            return null;
        }
    }

    private static String copyInto(String sourcePath, File targetDir) {
        if (sourcePath == null || sourcePath.isBlank()) return null;
        try {
            File source = new File(sourcePath);
            if (!source.isFile()) return null;
            String name = source.getName();
            File target = new File(targetDir, name);
            // The stored name is the source's file name, so importing a file with an existing name
            // overwrites it. The refresh below drops the stale cached texture.
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            refresh(name);
            return name;
        } catch (Exception exception) {
            NarrativeCraftMod.LOGGER.warn("Could not import file {}", sourcePath, exception);
            return null;
        }
    }

    private static void releaseTexture(ResourceLocation location) {
        if (location != null) {
            Minecraft.m_91087_().m_91097_().m_118513_(location);
        }
    }

    private static String sanitize(String name) {
        // Characters outside [a-z0-9_.-] become "_". For example "Title Art!.png" becomes
        // "title_art_.png".
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
    }
}
