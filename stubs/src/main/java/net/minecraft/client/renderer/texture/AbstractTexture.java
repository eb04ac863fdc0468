package net.minecraft.client.renderer.texture;

/* Stand-in for Minecraft's AbstractTexture: the members the mod calls, in their plainest working form. */
public abstract class AbstractTexture {
    /** close */
    public void close() {
    }
}
