package fr.evvirel.narrativecraft.client.editors.interaction;

import com.mojang.blaze3d.platform.NativeImage;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.narrative.interaction.InteractionIcon;
import fr.evvirel.narrativecraft.narrative.interaction.InteractionIconPresets;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-side registry of decoded custom interaction icons, keyed by icon name. Custom icons are
 * decoded from PNG bytes into {@link net.minecraft.client.renderer.texture.DynamicTexture}s and
 * registered with the texture manager.
 */
public final class ClientInteractionIcons {

    public static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("narrativecraft", "textures/interaction/interaction_point.png");

    /**
     * Insertion order is kept, so customNames() lists icons in the order first registered;
     * re-putting an existing name keeps its original position.
     */
    private static final Map<String, ResourceLocation> CUSTOM = new LinkedHashMap<>();

    private ClientInteractionIcons() {
    }

    /** Decodes and (re)registers a custom icon under {@code name}. A broken image is logged and skipped. */
    public static void put(String name, byte[] png) {
        // Null, blank or empty input is ignored silently, and any icon already registered under
        // that name stays as it is.
        if (name == null || name.isBlank() || png == null || png.length == 0) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        try (ByteArrayInputStream in = new ByteArrayInputStream(png)) {
            // Decoding comes before the old entry is touched, so bytes that fail to decode leave
            // the previous texture for this name in place.
            NativeImage image = NativeImage.m_85058_(in);
            ResourceLocation existing = CUSTOM.get(name);
            if (existing != null) {
                minecraft.m_91097_().m_118513_(existing);
            }
            ResourceLocation id = minecraft.m_91097_().m_118490_("narrativecraft_interaction_icon", new DynamicTexture(image));
            CUSTOM.put(name, id);
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.warn("Could not decode interaction icon '{}'", name, e);
        }
    }

    /** The renderer texture for an icon: the custom decoded texture, the preset texture, or the default. */
    public static ResourceLocation resolve(InteractionIcon icon) {
        if (icon == null || !icon.isPresent()) {
            return DEFAULT_TEXTURE;
        }
        if (icon.isCustom()) {
            ResourceLocation custom = CUSTOM.get(icon.name());
            // A custom icon that was never registered, or failed to decode, falls back to the
            // default texture rather than to a preset of the same name.
            return custom == null ? DEFAULT_TEXTURE : custom;
        }
        return preset(icon.name());
    }

    /** The registered custom icon texture for {@code name}, or the default when not (yet) registered. */
    public static ResourceLocation custom(String name) {
        return CUSTOM.getOrDefault(name, DEFAULT_TEXTURE);
    }

    /** The built-in presets live at {@code textures/interaction/presets/<name>.png}. */
    public static ResourceLocation preset(String name) {
        // Only listed preset names are put into a texture path; any other name gets the default.
        if (!InteractionIconPresets.NAMES.contains(name)) {
            return DEFAULT_TEXTURE;
        }
        return new ResourceLocation("narrativecraft", "textures/interaction/presets/" + name + ".png");
    }

    public static List<String> customNames() {
        // A copy, so callers can change the list without affecting the registry.
        return new ArrayList<>(CUSTOM.keySet());
    }

    public static boolean hasCustom(String name) {
        return CUSTOM.containsKey(name);
    }

    /** Releases every registered texture and forgets them all. */
    public static void clear() {
        Minecraft minecraft = Minecraft.m_91087_();
        for (ResourceLocation id : CUSTOM.values()) {
            minecraft.m_91097_().m_118513_(id);
        }
        CUSTOM.clear();
    }
}
