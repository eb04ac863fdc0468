/*
 * Draws the block gizmo's three axis lines each frame while `ClientBlockGizmo` is active and has
 * both an editor and a target. `render` takes the gizmo origin at the editor's current frame tick.
 * It writes X in red, Y in green and Z in blue through `drawAxis` into one line buffer, then
 * passes that render type to the buffer source again. The axis returned by
 * `ClientBlockGizmo.getAxis` is drawn longer and fully opaque.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.gizmo;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.compat.DeltaTracker;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneBlockDisplay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class GizmoRenderer {

    private GizmoRenderer() {
    }

    public static void render(PoseStack poseStack, DeltaTracker deltaTracker) {
        if (!ClientBlockGizmo.isActive()) return;
        ClientCutsceneMakerEditorMaker editor = ClientBlockGizmo.getEditor();
        CutsceneBlockDisplay target = ClientBlockGizmo.getTarget();
        if (editor == null || target == null) return;

        Minecraft mc = Minecraft.m_91087_();
        // The origin follows the frame being edited, so the gizmo moves as the timeline tick
        // changes.
        double[] o = ClientBlockGizmo.originAt(editor.getCurrentFrameTick());
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer consumer = mc.m_91269_().m_110104_().m_6299_(RenderType.m_110504_());

        int active = ClientBlockGizmo.getAxis();
        // The width is set to 3 before the lines are written and set back to 1 after the buffer
        // call, so later line drawing uses width 1.
        RenderSystem.lineWidth(3.0f);
        drawAxis(consumer, matrix, o, cam, 1, 0, 0, 1.0f, 0.2f, 0.2f, active == 0);
        drawAxis(consumer, matrix, o, cam, 0, 1, 0, 0.2f, 1.0f, 0.2f, active == 1);
        drawAxis(consumer, matrix, o, cam, 0, 0, 1, 0.3f, 0.4f, 1.0f, active == 2);
        mc.m_91269_().m_110104_().m_109912_(RenderType.m_110504_());
        RenderSystem.lineWidth(1.0f);
    }

    private static void drawAxis(VertexConsumer consumer, Matrix4f matrix, double[] o, Vec3 cam,
                                 float dx, float dy, float dz, float r, float g, float b, boolean active) {
        // The selected axis is drawn longer and fully opaque
        float length = active ? 1.4f : 0.9f;
        float alpha = active ? 1.0f : 0.55f;
        // Both endpoints are taken relative to the camera position before going through the pose
        // matrix.
        float ax = (float) (o[0] - cam.f_82479_);
        float ay = (float) (o[1] - cam.f_82480_);
        float az = (float) (o[2] - cam.f_82481_);
        float bx = ax + dx * length;
        float by = ay + dy * length;
        float bz = az + dz * length;
        // Each axis is two vertices of the same colour, with the axis direction passed on both.
        consumer.m_252986_(matrix, ax, ay, az).m_85950_(r, g, b, alpha).m_5601_(dx, dy, dz).m_5752_();
        consumer.m_252986_(matrix, bx, by, bz).m_85950_(r, g, b, alpha).m_5601_(dx, dy, dz).m_5752_();
    }
}
