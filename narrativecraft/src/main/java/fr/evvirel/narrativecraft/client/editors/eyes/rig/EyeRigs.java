/*
 * Loads each eye rig variant's model JSON, preset JSON and default texture location from the mod's
 * bundled assets, and caches the result per variant. get loads a variant the first time it is
 * asked for. It also stores a failed load as null, so a broken variant is tried once and then
 * returns null every time. poseNames lists "none" followed by the preset names in file order.
 */
package fr.evvirel.narrativecraft.client.editors.eyes.rig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.narrative.eyes.EyeRigVariant;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry of parsed rigs per {@link EyeRigVariant}, cached after the first
 * load from the mod's resources.
 */
public final class EyeRigs {

    /** A loaded rig: model + named presets. */
    public static final class Rig {
        public final EyeRigModel model;
        public final Map<String, EyeRigPose> poses;
        /**
         * A location built from the variant name; load does not check that the texture exists.
         */
        public final ResourceLocation defaultTexture;

        Rig(EyeRigModel model, Map<String, EyeRigPose> poses, ResourceLocation defaultTexture) {
            this.model = model;
            this.poses = poses;
            this.defaultTexture = defaultTexture;
        }
    }

    /**
     * A null value marks a variant whose load failed.
     */
    private static final Map<EyeRigVariant, Rig> CACHE = new EnumMap<>(EyeRigVariant.class);

    private EyeRigs() {}

    /** Null when the variant's assets failed to load. */
    public static Rig get(EyeRigVariant variant) {
        // Checks with containsKey rather than a null check, so a cached failure is returned as
        // null instead of being loaded again.
        if (CACHE.containsKey(variant)) return CACHE.get(variant);
        Rig rig = load(variant);
        CACHE.put(variant, rig);
        return rig;
    }

    /** "none" + preset names, for the variant's preset slot widget. */
    public static List<String> poseNames(EyeRigVariant variant) {
        List<String> names = new ArrayList<>();
        // "none" is always first, even when the rig failed and no presets follow.
        names.add("none");
        Rig rig = get(variant);
        if (rig != null) names.addAll(rig.poses.keySet());
        return names;
    }

    private static Rig load(EyeRigVariant variant) {
        try {
            EyeRigModel model = EyeRigModel.parse(readJson("eyes/rig/" + variant.getModel() + ".json"));
            Map<String, EyeRigPose> poses = new LinkedHashMap<>();
            JsonObject posesJson = readJson("eyes/rig/" + variant.getPoses() + ".json");
            for (Map.Entry<String, JsonElement> entry : posesJson.entrySet()) {
                // Top-level entries that are not objects, such as strings or numbers, are skipped.
                if (entry.getValue().isJsonObject()) {
                    poses.put(entry.getKey(), EyeRigPose.parse(entry.getValue().getAsJsonObject()));
                }
            }
            ResourceLocation defaultTexture = new ResourceLocation(
                    "narrativecraft", "textures/eyes/rig/" + variant.getDefaultTexture() + ".png");
            return new Rig(model, poses, defaultTexture);
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.error("Failed to load eye rig {}", variant.getKey(), e);
            return null;
        }
    }

    private static JsonObject readJson(String path) throws Exception {
        String full = "/assets/narrativecraft/" + path;
        // The leading slash makes the path absolute from the classpath root; try-with-resources
        // closes the stream.
        try (InputStream in = EyeRigs.class.getResourceAsStream(full)) {
            // getResourceAsStream signals a missing resource with null, which is turned into an
            // exception here so load reports it.
            if (in == null) throw new IllegalStateException("Missing rig asset: " + full);
            // Throws if the top-level JSON value is not an object.
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
        }
    }
}
