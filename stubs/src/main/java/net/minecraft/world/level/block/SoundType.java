package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/* Stand-in for Minecraft's SoundType: the members the mod calls, in their plainest working form. */
public class SoundType {
    /** STONE */
    public static final SoundType f_56742_ = new SoundType(1.0F, 1.0F, new SoundEvent(new ResourceLocation("minecraft:block.stone.place")));
    private final float volume;
    private final float pitch;
    private final SoundEvent placeSound;

    public SoundType(float volume, float pitch, SoundEvent placeSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.placeSound = placeSound;
    }

    /** getVolume */
    public float m_56773_() {
        return volume;
    }

    /** getPitch */
    public float m_56774_() {
        return pitch;
    }

    /** getPlaceSound */
    public SoundEvent m_56777_() {
        return placeSound;
    }
}
