package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/* Stand-in for Minecraft's DynamicTexture: the members the mod calls, in their plainest working form. */
public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    /** getPixels */
    public NativeImage m_117991_() {
        return pixels;
    }

    /** upload */
    public void m_117985_() {
    }
}
