/*
 * Reads TextureManager's private map of loaded textures, keyed by resource location.
 */
package fr.evvirel.narrativecraft.mixin.accessor;

import java.util.Map;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(TextureManager.class)
public interface TextureManagerAccessor {
    /**
     * Mixin returns the field's own map, not a copy, so removing an entry takes that texture out
     * of the manager's lookup.
     */
    @Accessor("byPath")
    Map<ResourceLocation, AbstractTexture> getByPath();
}
