package net.minecraft.client.renderer;

/* Stand-in for Minecraft's RenderBuffers: the members the mod calls, in their plainest working form. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    /** bufferSource */
    public MultiBufferSource.BufferSource m_110104_() {
        return bufferSource;
    }
}
