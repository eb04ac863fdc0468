package net.minecraft;

/* Stand-in for Minecraft's Util: the members the mod calls, in their plainest working form. */
public final class Util {
    private Util() {
    }

    /** getMillis */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }
}
