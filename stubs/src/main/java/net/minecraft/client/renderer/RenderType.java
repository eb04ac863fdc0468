package net.minecraft.client.renderer;

/* Stand-in for Minecraft's RenderType: the members the mod calls, in their plainest working form. */
public class RenderType {

    private static final RenderType LINES = new RenderType();
    private static final java.util.Map<net.minecraft.resources.ResourceLocation, RenderType> EYES = new java.util.HashMap<>();

    /** lines */
    public static RenderType m_110504_() {
        return LINES;
    }

    /** eyes(texture) */
    public static RenderType m_110464_(net.minecraft.resources.ResourceLocation texture) {
        return EYES.computeIfAbsent(texture, t -> new RenderType());
    }
}
