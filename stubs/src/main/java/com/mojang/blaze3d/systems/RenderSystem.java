package com.mojang.blaze3d.systems;

/* Stand-in for Minecraft's RenderSystem: the members the mod calls, in their plainest working form. */
/** The render state switches; there is no renderer, so they change nothing. */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void lineWidth(float width) {
    }
}
