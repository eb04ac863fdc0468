package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/* Stand-in for Minecraft's VertexConsumer: the members the mod calls, in their plainest working form. */
public interface VertexConsumer {
    /** vertex */
    VertexConsumer m_5483_(double x, double y, double z);

    /** color */
    VertexConsumer m_6122_(int r, int g, int b, int a);

    /** uv */
    VertexConsumer m_7421_(float u, float v);

    /** overlayCoords */
    VertexConsumer m_86008_(int overlay);

    /** uv2 */
    VertexConsumer m_85969_(int light);

    /** normal */
    VertexConsumer m_5601_(float x, float y, float z);

    /** endVertex */
    void m_5752_();

    /** vertex(Matrix4f) */
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        org.joml.Vector4f v = pose.transform(new org.joml.Vector4f(x, y, z, 1));
        return m_5483_(v.x, v.y, v.z);
    }

    /** normal(Matrix3f) */
    default VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
        org.joml.Vector3f n = normal.transform(new org.joml.Vector3f(x, y, z));
        return m_5601_(n.x, n.y, n.z);
    }

    /** color(float r, g, b, a) */
    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255.0F), (int) (g * 255.0F), (int) (b * 255.0F), (int) (a * 255.0F));
    }
}
