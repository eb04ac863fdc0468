package net.minecraft.client.renderer;

/* Stand-in for Minecraft's RenderType: the members the mod calls, in their plainest working form. */
public class RenderType {
}
