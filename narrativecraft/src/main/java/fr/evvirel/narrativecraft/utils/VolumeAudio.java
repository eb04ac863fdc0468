/*
 * Sets a sound's volume, choosing the sound either by its instance or by its resource location.
 */
package fr.evvirel.narrativecraft.utils;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

public interface VolumeAudio {
    void narrativecraft$setVolume(SoundInstance soundInstance, float volume);
    void narrativecraft$setVolume(ResourceLocation location, float volume);
}
