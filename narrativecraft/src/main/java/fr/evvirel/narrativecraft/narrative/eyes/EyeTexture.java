/*
 * Pairs an eye texture location with its frame count and ticks per frame; more than one frame
 * counts as animated.
 */
package fr.evvirel.narrativecraft.narrative.eyes;

import net.minecraft.resources.ResourceLocation;

public record EyeTexture(ResourceLocation location, int frames, int ticksPerFrame) {

    public EyeTexture(ResourceLocation location) {
        this(location, 1, 1);
    }

    public boolean animated() {
        return frames > 1;
    }
}
