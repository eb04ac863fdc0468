package net.minecraft.util;

/* Stand-in for Minecraft's Mth: the members the mod calls, in their plainest working form. */
public final class Mth {
    private Mth() {
    }

    /** clamp(int) */
    public static int m_14045_(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    /** clamp(float) */
    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    /** clamp(double) */
    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    /** lerp(float) */
    public static float m_14179_(float t, float a, float b) {
        return a + t * (b - a);
    }

    /** lerp(double) */
    public static double m_14139_(double t, double a, double b) {
        return a + t * (b - a);
    }

    /** rotLerp */
    public static float m_14189_(float t, float a, float b) {
        return a + t * m_14177_(b - a);
    }

    /** wrapDegrees(float) */
    public static float m_14177_(float deg) {
        float d = deg % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    /** wrapDegrees(double) */
    public static double m_14175_(double deg) {
        double d = deg % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    /** floor(float) */
    public static int m_14143_(float v) {
        return (int) Math.floor(v);
    }

    /** floor(double) */
    public static int m_14107_(double v) {
        return (int) Math.floor(v);
    }
}
