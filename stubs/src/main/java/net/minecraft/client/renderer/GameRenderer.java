package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import org.joml.Matrix4f;

/* Stand-in for Minecraft's GameRenderer: the members the mod calls, in their plainest working form. */
public class GameRenderer {
    private final Camera mainCamera = new Camera();

    /** getMainCamera: set up at the player, as each frame sets it up. */
    public Camera m_109153_() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91074_ != null) mainCamera.m_90575_(mc.f_91073_, mc.f_91074_, false, false, 1.0F);
        return mainCamera;
    }

    /** getProjectionMatrix: a perspective projection for the given field of view. */
    public Matrix4f m_253088_(double fov) {
        Minecraft mc = Minecraft.m_91087_();
        float aspect = mc == null ? 16f / 9f : (float) mc.m_91268_().m_85441_() / mc.m_91268_().m_85442_();
        return new Matrix4f().perspective((float) Math.toRadians(fov), aspect, 0.05f, 1024f);
    }
}
