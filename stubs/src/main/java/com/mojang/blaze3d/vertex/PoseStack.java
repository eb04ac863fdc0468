package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

import java.util.ArrayDeque;
import java.util.Deque;

/* Stand-in for Minecraft's PoseStack: the members the mod calls, in their plainest working form. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** last */
    public Pose m_85850_() {
        return stack.getLast();
    }

    /** pushPose */
    public void m_85836_() {
        Pose last = stack.getLast();
        stack.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    /** popPose */
    public void m_85849_() {
        stack.removeLast();
    }

    /** translate(double) */
    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    /** translate(float) */
    public void m_252880_(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
        Pose last = stack.getLast();
        last.pose.scale(x, y, z);
        // Minecraft leaves normals alone on an equal positive scale and otherwise uses normalized
        // reciprocals; this stub uses raw reciprocals and skips them if a factor is zero.
        if (x != 0 && y != 0 && z != 0) {
            last.normal.scale(1 / x, 1 / y, 1 / z);
        }
    }

    /** mulPose */
    public void m_252781_(Quaternionf rotation) {
        Pose last = stack.getLast();
        last.pose.rotate(rotation);
        last.normal.rotate(rotation);
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** pose */
        public Matrix4f m_252922_() {
            return pose;
        }

        /** normal */
        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
