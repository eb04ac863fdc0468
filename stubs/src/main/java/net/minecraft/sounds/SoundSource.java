package net.minecraft.sounds;

/* Stand-in for Minecraft's SoundSource: the members the mod calls, in their plainest working form. */
public enum SoundSource {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
