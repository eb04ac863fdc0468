package fr.evvirel.narrativecraft.compat.epicfight;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.evvirel.narrativecraft.client.editors.eyes.ClientEyesStore;
import fr.evvirel.narrativecraft.client.editors.eyes.EyesRenderLayer;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.client.renderer.patched.layer.PatchedLayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Renders NarrativeCraft eyes on an Epic Fight patched player renderer, placed
 * on the armature's {@code Head} joint so the eyes follow the Epic Fight pose.
 *
 * <p>Any failure is swallowed so the eye render is simply skipped for that frame.
 */
public class EpicFightEyesLayer extends PatchedLayer {

    @Override
    protected void renderLayer(LivingEntityPatch entitypatch, LivingEntity entity, RenderLayer renderLayer, PoseStack poseStack, MultiBufferSource buffer, int packedLight, OpenMatrix4f[] poseMatrices, float bob, float netHeadYaw, float headPitch, float partialTick) {
        try {
            // Eyes are drawn only for client players, and other entities return before any pose
            // work.
            if (!(entity instanceof AbstractClientPlayer player)) return;
            // Skip entities without stored eye data.
            if (ClientEyesStore.get(entity.m_19879_()) == null) return;
            Armature armature = entitypatch.getArmature();
            if (armature == null || poseMatrices == null) return;
            Joint headJoint = armature.searchJointByName("Head");
            if (headJoint == null) return;
            int idx = headJoint.getId();
            // The joint id indexes the pose array, and a bad index or a missing matrix skips the
            // frame instead of throwing.
            if (idx < 0 || idx >= poseMatrices.length || poseMatrices[idx] == null) return;
            // m_85836_/m_85849_ push+pop the PoseStack to contain the head matrix.
            OpenMatrix4f headMatrix = new OpenMatrix4f().scale(new Vec3f(-1F, -1F, 1F)).mulFront(poseMatrices[idx]).translate(0F, 0.02F, 0F);
            // The head matrix mirrors X and Y and then offsets 0.02 on Y, so the eye rig is drawn
            // in the head joint's space.
            poseStack.m_85836_();
            try {
                MathUtils.mulStack(poseStack, headMatrix);
                EyesRenderLayer.renderEyeRig(poseStack, buffer, packedLight, player, null, partialTick, 0f, 0f, false);
            } finally {
                poseStack.m_85849_();
            }
        } catch (Throwable ignored) {
        }
    }

}
