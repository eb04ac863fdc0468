package yesman.epicfight.api.utils.math;

import com.mojang.blaze3d.vertex.PoseStack;

/* Stand-in for Epic Fight's MathUtils: the members the mod calls, in their plainest working form. */
public class MathUtils {

    public static void mulStack(PoseStack poseStack, OpenMatrix4f matrix) {
        poseStack.m_85850_().m_252922_().mul(matrix.matrix);
    }
}
