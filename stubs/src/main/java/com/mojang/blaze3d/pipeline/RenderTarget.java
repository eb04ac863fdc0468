package com.mojang.blaze3d.pipeline;

/* Stand-in for Minecraft's RenderTarget: the members the mod calls, in their plainest working form. */
/** The frame buffer the game draws into, of the window's size; nothing is drawn into it. */
public class RenderTarget {
    /** width */
    public int f_83915_;
    /** height */
    public int f_83916_;

    public RenderTarget(int width, int height) {
        this.f_83915_ = width;
        this.f_83916_ = height;
    }
}
