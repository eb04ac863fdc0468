package net.minecraft.util;

import java.util.Random;

/* Stand-in for Minecraft's RandomSource: the members the mod calls, in their plainest working form. */
public class RandomSource {
    private final Random random = new Random();

    /** nextLong */
    public long m_188505_() {
        return random.nextLong();
    }

    /** nextFloat */
    public float m_188501_() {
        return random.nextFloat();
    }
}
