package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import org.joml.Matrix4f;

/* Stand-in for Minecraft's GameRenderer: the members the mod calls, in their plainest working form. */
public class GameRenderer {
    private final Camera mainCamera = new Camera();

    /** getMainCamera */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** getProjectionMatrix: a perspective projection for the given field of view. */
    public Matrix4f m_253088_(double fov) {
        Minecraft mc = Minecraft.m_91087_();
        float aspect = mc == null ? 16f / 9f : (float) mc.m_91268_().m_85441_() / mc.m_91268_().m_85442_();
        return new Matrix4f().perspective((float) Math.toRadians(fov), aspect, 0.05f, 1024f);
    }
}
