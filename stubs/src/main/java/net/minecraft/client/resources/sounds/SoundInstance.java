package net.minecraft.client.resources.sounds;

/* Stand-in for Minecraft's SoundInstance: the members the mod calls, in their plainest working form. */
public interface SoundInstance {
    /** getVolume */
    float m_7769_();
}
