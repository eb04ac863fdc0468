package net.minecraft.client;

/* Stand-in for Minecraft's MouseHandler: the members the mod calls, in their plainest working form. */
/** The mouse: where the cursor is, in window pixels. */
public class MouseHandler {
    private double x;
    private double y;

    /** xpos */
    public double m_91589_() {
        return x;
    }

    /** ypos */
    public double m_91594_() {
        return y;
    }
}
