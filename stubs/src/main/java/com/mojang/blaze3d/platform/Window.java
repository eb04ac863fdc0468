package com.mojang.blaze3d.platform;

/* Stand-in for Minecraft's Window: the members the mod calls, in their plainest working form. */
/** A window of fixed size; nothing is drawn. */
public class Window {
    private int width = 854;
    private int height = 480;
    private double guiScale = 2;

    /** getWidth */
    public int m_85441_() {
        return width;
    }

    /** getHeight */
    public int m_85442_() {
        return height;
    }

    /** getGuiScaledWidth */
    public int m_85445_() {
        return (int) Math.ceil(width / guiScale);
    }

    /** getGuiScaledHeight */
    public int m_85446_() {
        return (int) Math.ceil(height / guiScale);
    }

    /** getGuiScale */
    public double m_85449_() {
        return guiScale;
    }

    /** getWindow: the GLFW handle; no window is opened here. */
    public long m_85439_() {
        return 0L;
    }
}
