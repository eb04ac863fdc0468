/*
 * Declares one operation that sets the volume of a given sound instance.
 */
package fr.evvirel.narrativecraft.audio;

import net.minecraft.client.resources.sounds.SoundInstance;

public interface VolumeAudio {
    void narrativecraft$setVolume(SoundInstance soundInstance, float volume);
}
