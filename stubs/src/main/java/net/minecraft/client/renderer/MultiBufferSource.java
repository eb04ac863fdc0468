package net.minecraft.client.renderer;

/* Stand-in for Minecraft's MultiBufferSource: the members the mod calls, in their plainest working form. */
public interface MultiBufferSource {
}
