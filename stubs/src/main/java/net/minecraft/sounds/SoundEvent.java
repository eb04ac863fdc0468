package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/* Stand-in for Minecraft's SoundEvent: the members the mod calls, in their plainest working form. */
public class SoundEvent {
    private final ResourceLocation location;

    public SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    /** getLocation */
    public ResourceLocation m_11660_() {
        return location;
    }

    /** createVariableRangeEvent */
    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location);
    }
}
