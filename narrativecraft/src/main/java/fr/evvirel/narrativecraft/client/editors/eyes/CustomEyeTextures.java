/*
 * Finds PNG eye textures of a given kind in a per-kind folder, lists them as "custom:name" ids,
 * and turns an id into an EyeTexture by reading the file and registering it as a dynamic texture.
 * Results, failures included, are cached per kind and name until refresh. refresh also releases
 * every texture that load has registered.
 */
package fr.evvirel.narrativecraft.client.editors.eyes;

import com.mojang.blaze3d.platform.NativeImage;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.narrative.eyes.EyeTexture;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** Resolver for custom eye textures stored in config/narrativecraft/eyes/{iris,sclera,rig}/. */
public final class CustomEyeTextures {

    private static final Map<String, EyeTexture> CACHE = new HashMap<>();

    /** Dynamic texture locations registered by load(), released on refresh(). */
    private static final List<ResourceLocation> REGISTERED = new ArrayList<>();

    private CustomEyeTextures() {}

    private static File folder(String kind) {
        File dir = new File(Minecraft.m_91087_().f_91069_, "config/narrativecraft/eyes/" + kind);
        // Created on demand so listing and loading find the folder even on first use.
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /** The png file backing the given custom texture name. */
    public static File customFile(String kind, String name) {
        return new File(folder(kind), name + ".png");
    }

    public static List<String> ids(String kind) {
        List<String> out = new ArrayList<>();
        File dir = folder(kind);
        File[] files = dir.listFiles((parent, fileName) ->
                fileName.toLowerCase(Locale.ROOT).endsWith(".png"));
        if (files == null) return out;
        // Sorted so the id list keeps a stable order between calls.
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            // The ".png" filter ignores case, so the last four characters are cut whatever their
            // case: "Happy.png" gives "custom:Happy".
            out.add("custom:" + name.substring(0, name.length() - 4));
        }
        return out;
    }

    public static List<String> irisIds() {
        return ids("iris");
    }

    public static List<String> scleraIds() {
        return ids("sclera");
    }

    public static List<String> rigIds() {
        return ids("rig");
    }

    /** Drop all cached textures so the next resolve re-reads from disk. */
    public static void refresh() {
        for (ResourceLocation location : REGISTERED) {
            // Each registered location is released before the caches empty, so reloaded files
            // register fresh textures.
            Minecraft.m_91087_().m_91097_().m_118513_(location);
        }
        REGISTERED.clear();
        CACHE.clear();
    }

    /** Resolves a "custom:name" id; returns null for any other id. */
    public static EyeTexture resolve(String kind, String id) {
        if (id == null || !id.startsWith("custom:")) return null;
        String name = id.substring("custom:".length());
        String cacheKey = kind + "/" + name;
        // Uses containsKey rather than a null check, so a missing or unreadable file cached as
        // null is not retried until refresh.
        if (CACHE.containsKey(cacheKey)) return CACHE.get(cacheKey);
        EyeTexture texture = load(kind, name);
        CACHE.put(cacheKey, texture);
        return texture;
    }

    private static EyeTexture load(String kind, String name) {
        File file = new File(folder(kind), name + ".png");
        if (!file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            NativeImage image = NativeImage.m_85058_(in);
            int w = image.m_84982_();
            int h = image.m_85084_();
            // A vertical strip of square frames counts as an animation.
            int frames = (w > 0 && h >= w && h % w == 0) ? h / w : 1;
            DynamicTexture dynamic = new DynamicTexture(image);
            ResourceLocation location = Minecraft.m_91087_().m_91097_()
                    .m_118490_("narrativecraft_eye_" + kind + "_" + sanitize(name), dynamic);
            // Recorded so refresh can release it later.
            REGISTERED.add(location);
            return new EyeTexture(location, frames, 3);
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.warn("Could not load custom eye texture {}/{}", kind, name, e);
            return null;
        }
    }

    private static String sanitize(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
    }
}
