package net.minecraft.client.renderer;

/* Stand-in for Minecraft's MultiBufferSource: the members the mod calls, in their plainest working form. */
public interface MultiBufferSource {

    /** getBuffer */
    com.mojang.blaze3d.vertex.VertexConsumer m_6299_(RenderType type);

    /** The buffers of a frame: their vertices are dropped, as nothing is drawn. */
    class BufferSource implements MultiBufferSource {
        private static final com.mojang.blaze3d.vertex.VertexConsumer DISCARD = new com.mojang.blaze3d.vertex.VertexConsumer() {
            public com.mojang.blaze3d.vertex.VertexConsumer m_5483_(double x, double y, double z) { return this; }
            public com.mojang.blaze3d.vertex.VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
            public com.mojang.blaze3d.vertex.VertexConsumer m_7421_(float u, float v) { return this; }
            public com.mojang.blaze3d.vertex.VertexConsumer m_86008_(int overlay) { return this; }
            public com.mojang.blaze3d.vertex.VertexConsumer m_85969_(int light) { return this; }
            public com.mojang.blaze3d.vertex.VertexConsumer m_5601_(float x, float y, float z) { return this; }
            public void m_5752_() { }
        };

        @Override
        public com.mojang.blaze3d.vertex.VertexConsumer m_6299_(RenderType type) {
            return DISCARD;
        }

        /** endBatch(type) */
        public void m_109912_(RenderType type) {
        }
    }
}
