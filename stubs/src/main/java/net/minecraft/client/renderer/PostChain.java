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

    /** Loads the chain's file from the class path's {@code assets/<namespace>/<path>}; no shader is compiled. */
    public PostChain(net.minecraft.client.renderer.texture.TextureManager textureManager,
                     net.minecraft.server.packs.resources.ResourceManager resourceManager,
                     com.mojang.blaze3d.pipeline.RenderTarget screenTarget, net.minecraft.resources.ResourceLocation location)
            throws java.io.IOException {
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        try (java.io.InputStream in = PostChain.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new java.io.FileNotFoundException(path);
            com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
        }
    }
}
