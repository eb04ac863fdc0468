/*
 * Names the built-in eye textures and maps a texture id to its resource location under
 * textures/eyes/rig in the narrativecraft namespace.
 */
package fr.evvirel.narrativecraft.narrative.eyes;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class EyePresets {

    public static final String CUSTOM_PREFIX = "custom:";

    public static final String KIND = "rig";

    private static final List<String> BUILTINS = List.of(
            "default", "default_1px", "default_2px", "alex_1px", "alex_2px");

    private EyePresets() {
    }

    public static List<String> textureIds() {
        return BUILTINS;
    }

    public static ResourceLocation texture(String id) {
        // Null, blank and "default" all resolve to default_1px; "alex_2px" gives
        // narrativecraft:textures/eyes/rig/alex_2px.png.
        String name = id == null || id.isBlank() || id.equals("default") ? "default_1px" : id;
        return new ResourceLocation(
                "narrativecraft", "textures/eyes/" + KIND + "/" + name + ".png");
    }

    public static boolean isCustom(String id) {
        return id != null && id.startsWith(CUSTOM_PREFIX);
    }
}
