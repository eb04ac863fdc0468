package net.minecraft.client.sounds;

/* Stand-in for Minecraft's SoundManager: the members the mod calls, in their plainest working form. */
/** Plays sounds; there is no sound device, so nothing is heard. */
public class SoundManager {
}
