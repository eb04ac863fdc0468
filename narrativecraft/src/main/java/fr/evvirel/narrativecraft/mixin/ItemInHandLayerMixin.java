/*
 * Adjusts the held-item matrix right after the model has moved the pose stack to the hand, so the
 * item drawn afterwards uses it. The entity's MAINHAND_ITEM or OFFHAND_ITEM transform is chosen by
 * comparing the arm with m_5737_(). Anchors for the gizmo target are recorded before any socket
 * snap or stored transform is applied. Then the matrix may be snapped to a socket bone's captured
 * world transform. Last, the stored translation is applied, followed by rotation and scale about
 * the pivot.
 */
package fr.evvirel.narrativecraft.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.evvirel.narrativecraft.client.editors.cutscene.animation.ClientLimbPoseStore;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.BoneWorldTransformStore;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientBoneGizmo;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.HeldItemAnchorStore;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneType;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.ItemSocket;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Held-item transform for any LivingEntity-hosted item layer.
 * Applied right after {@code model.translateToHand(arm, ps)} inside {@code renderArmWithItem}.
 */
@Mixin(ItemInHandLayer.class)
public abstract class ItemInHandLayerMixin {

    @Inject(
        method = "renderArmWithItem",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/model/ArmedModel;translateToHand(Lnet/minecraft/world/entity/HumanoidArm;Lcom/mojang/blaze3d/vertex/PoseStack;)V",
            shift = At.Shift.AFTER
        )
    )
    private void narrativecraft$applyHeldItemTransform(
            LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext,
            HumanoidArm arm, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            CallbackInfo ci) {

        if (entity == null) return;
        boolean isMain = arm == entity.m_5737_();
        BoneType want = isMain ? BoneType.MAINHAND_ITEM : BoneType.OFFHAND_ITEM;

        Map<BoneType, BoneTransform> poses = ClientLimbPoseStore.isEmpty()
                ? null
                : ClientLimbPoseStore.getPoses(entity.m_19879_());
        // With no poses or no entry for this hand, t stays null. Anchors are still captured, and
        // the hand matrix is left untouched.
        BoneTransform t = poses == null ? null : poses.get(want);

        // Editor-only anchor capture for the gizmo's target entity.
        if (entity.m_19879_() == ClientBoneGizmo.getTargetEntityId()) {
            // Runs before the rest-preview reduction and the socket snap, so anchors reflect the
            // plain hand frame plus the full stored position and pivot.
            narrativecraft$captureAnchor(poseStack, arm, isMain, t);
        }

        // Rest-preview bones only take the stored position.
        if (t != null && ClientBoneGizmo.isRestPreviewBone(entity.m_19879_(), want)) {
            t = t.positionOnly();
        }

        // Socketed items: snap the held-item matrix to the target bone's captured world transform.
        if (t != null) {
            ItemSocket socket = ItemSocket.fromOrdinal(t.getSocket());
            BoneType socketBone = socket.getTargetBone();
            // A socket with no target bone leaves the hand matrix in place.
            if (socketBone != null) {
                BoneWorldTransformStore.Transform wt =
                        BoneWorldTransformStore.get(entity.m_19879_(), socketBone);
                if (wt != null && wt.matrix() != null) {
                    // Both the 4x4 matrix and the 3x3 matrix of the last entry are replaced. The
                    // 3x3 is built from the upper-left part of the captured matrix.
                    poseStack.m_85850_().m_252922_().set(wt.matrix());
                    poseStack.m_85850_().m_252943_().set(new Matrix3f(wt.matrix()));
                }
            }
        }

        // An identity transform ends the method here, but only after any socket snap has already
        // been applied.
        if (t == null || t.isIdentity()) return;
        // Stored values are in sixteenths of a block, so a posX of 8 moves the item 0.5.
        poseStack.m_252880_(t.getPosX() / 16f, t.getPosY() / 16f, t.getPosZ() / 16f);
        float px = t.getPivX() / 16f;
        float py = t.getPivY() / 16f;
        float pz = t.getPivZ() / 16f;
        // Moving to the pivot, rotating X then Y then Z, scaling, and moving back makes rotation
        // and scale act around the pivot instead of the hand origin.
        poseStack.m_252880_(px, py, pz);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(t.getRotX()));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(t.getRotY()));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(t.getRotZ()));
        poseStack.m_85841_(t.getScaleX(), t.getScaleY(), t.getScaleZ());
        poseStack.m_252880_(-px, -py, -pz);
    }

    /** Records the world positions of the held item's rotation pivot and of the rendered item. */
    private static void narrativecraft$captureAnchor(PoseStack poseStack, HumanoidArm arm, boolean isMain,
            BoneTransform t) {
        Minecraft mc = Minecraft.m_91087_();
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();

        // PIVOT anchor: stored position delta followed by the pivot offset.
        poseStack.m_85836_();
        if (t != null) {
            poseStack.m_252880_(t.getPosX() / 16f, t.getPosY() / 16f, t.getPosZ() / 16f);
            poseStack.m_252880_(t.getPivX() / 16f, t.getPivY() / 16f, t.getPivZ() / 16f);
        }
        double[] pivotPos = narrativecraft$worldOrigin(poseStack, cam);
        poseStack.m_85849_();

        // ITEM anchor: stored position delta followed by the item grip transform.
        poseStack.m_85836_();
        if (t != null) {
            poseStack.m_252880_(t.getPosX() / 16f, t.getPosY() / 16f, t.getPosZ() / 16f);
        }
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90f));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f));
        // The x offset is mirrored: -1/16 for the left arm and +1/16 otherwise.
        poseStack.m_252880_((arm == HumanoidArm.LEFT ? -1f : 1f) / 16f, 0.125f, -0.625f);
        double[] itemPos = narrativecraft$worldOrigin(poseStack, cam);
        poseStack.m_85849_();

        // The entry is keyed by target id and hand, so the main-hand and off-hand anchors are
        // stored separately.
        HeldItemAnchorStore.put(ClientBoneGizmo.getTargetEntityId(), isMain,
                itemPos, pivotPos);
    }

    /** World position of the pose stack's current local origin: its translation rebased on the camera. */
    private static double[] narrativecraft$worldOrigin(PoseStack poseStack, Vec3 cam) {
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // The translation column m30–m31–m32 is added to the camera position. For example, camera
        // (100, 64, -20) with translation (0.5, -1, 2) gives (100.5, 63, -18).
        return new double[] { cam.f_82479_ + m.m30(), cam.f_82480_ + m.m31(), cam.f_82481_ + m.m32() };
    }
}
