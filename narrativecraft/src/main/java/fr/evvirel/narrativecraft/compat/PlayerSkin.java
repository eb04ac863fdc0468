package fr.evvirel.narrativecraft.compat;

import net.minecraft.resources.ResourceLocation;

/**
 * Skin data for a player: skin texture and its URL, optional cape and elytra
 * textures, the arm model and whether the skin is secure.
 */
public record PlayerSkin(
        ResourceLocation texture,
        String textureUrl,
        ResourceLocation capeTexture,
        ResourceLocation elytraTexture,
        PlayerSkin.Model model,
        boolean secure) {

    /**
     * The skin's arm model, held in the record's model component.
     */
    public enum Model {
        SLIM, WIDE
    }
}
