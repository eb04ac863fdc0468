package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for Minecraft's PostChain: the members the mod calls, in their plainest working form. */
public class PostChain {
    private final List<PostPass> passes = new ArrayList<>();

    /** resize: no render target to resize */
    public void m_110025_(int width, int height) {
    }

    /** process: there is no renderer, so nothing is drawn */
    public void m_110023_(float partialTick) {
    }

    public void close() {
    }
}
