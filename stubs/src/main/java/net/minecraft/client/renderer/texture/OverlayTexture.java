package net.minecraft.client.renderer.texture;

/* Stand-in for Minecraft's OverlayTexture: the members the mod calls, in their plainest working form. */
public class OverlayTexture {
    public static final int f_118083_ = 10 << 16;
}
