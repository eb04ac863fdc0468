package fr.evvirel.narrativecraft.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneState;
import fr.evvirel.narrativecraft.client.editors.cutscene.animation.ClientLimbPoseStore;
import fr.evvirel.narrativecraft.client.editors.cutscene.animation.PosedModelTracker;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.BoneWorldTransformStore;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientBoneGizmo;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientNpcEntities;
import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;
import fr.evvirel.narrativecraft.mixin.accessor.ModelPartAccessor;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneType;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.ItemSocket;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the editor's custom bone poses, per-actor scales and seated-actor facing while living
 * entities are rendered, and records bone world transforms for the bone gizmo and item sockets.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin {

    /**
     * Name tags are hidden entirely while a cutscene runs.
     *
     * <p>Marked {@code require = 0} so a missed target doesn't crash the game.
     */
    @Inject(method = "shouldShowName", at = @At("HEAD"), cancellable = true, require = 0)
    private void narrativecraft$hideNamesInCutscene(
            final LivingEntity pEntity, final CallbackInfoReturnable<Boolean> cir) {
        // Outside a cutscene the vanilla decision is left as is.
        if (ClientCutsceneState.inCutscene()) {
            cir.setReturnValue(false);
        }
    }

    /**
     * A seated cutscene actor faces its vehicle's direction: the body-yaw argument of
     * {@code setupRotations} (float ordinal 1) is replaced with the vehicle's yaw.
     * Marked {@code require = 0}: if this target ever stops landing, rotations stay vanilla.
     */
    @ModifyVariable(
            method = "setupRotations(Lnet/minecraft/world/entity/LivingEntity;Lcom/mojang/blaze3d/vertex/PoseStack;FFF)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 1, require = 0)
    private float narrativecraft$seatedActorFacesVehicle(
            final float bodyRotation, final LivingEntity entity, final PoseStack poseStack,
            final float ageInTicks, final float rotationYaw, final float partialTicks) {
        // Entities that are not riding, or not tracked, keep the vanilla body yaw.
        if (entity == null || !entity.m_20159_() || !ClientNpcEntities.contains(entity.m_19879_())) {
            return bodyRotation;
        }
        final float vehicleYaw = VehicleBridge.getVehicleYaw(entity);
        return Float.isNaN(vehicleYaw) ? bodyRotation : vehicleYaw; // NaN: vehicle yaw unknown, keep body yaw
    }

    /**
     * Aligns a seated actor's body to its vehicle, then resets the shared model's parts to their
     * initial pose when an earlier render left a custom bone pose on it. Only acts when the
     * tracker is dirty, so models untouched by cutscene posing render as usual.
     */
    @Inject(
            method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD")
    )
    private void narrativecraft$resetSharedModel(
            final LivingEntity entity,
            final float entityYaw,
            final float partialTicks,
            final PoseStack poseStack,
            final MultiBufferSource buffer,
            final int packedLight,
            final CallbackInfo ci
    ) {
        // Alignment runs before the dirty check, so seated actors align even when their model was
        // never posed.
        narrativecraft$alignSeatedBody(entity);

        // One model instance serves every entity this renderer draws. Without this reset, a pose
        // written for one actor would remain on the parts when the next entity is drawn.
        final EntityModel<?> model = ((LivingEntityRenderer<?, ?>) (Object) this).m_7200_();
        if (!PosedModelTracker.isDirty(model)) return;
        // The humanoid reset covers the seven parts in resetHumanoid. The hierarchical reset walks
        // the whole part tree.
        if (model instanceof HumanoidModel<?> humanoid) {
            resetHumanoid(humanoid);
        } else if (model instanceof HierarchicalModel<?> hierarchical) {
            try {
                resetTree(hierarchical.m_142109_());
            } catch (final Exception ignored) {
                // root() may throw for models without a usable root part.
            }
        }
    }

    /**
     * When the actor has a custom {@link BoneType#BODY} pose, the vanilla {@code setupRotations}
     * is replaced by a plain body-yaw rotation so the authored body pose controls the orientation.
     * Actors without a BODY pose keep the vanilla rotations.
     */
    @Inject(
            method = "setupRotations(Lnet/minecraft/world/entity/LivingEntity;Lcom/mojang/blaze3d/vertex/PoseStack;FFF)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void narrativecraft$suppressStateRotationForPosedActor(
            final LivingEntity entity,
            final PoseStack poseStack,
            final float bob,
            final float yBodyRot,
            final float partialTicks,
            final CallbackInfo ci
    ) {
        if (entity == null) return;
        final int entityId = entity.m_19879_();
        if (!ClientNpcEntities.contains(entityId)) return;
        final Map<BoneType, BoneTransform> poses = ClientLimbPoseStore.getPoses(entityId);
        // With a null map or no BODY entry, the vanilla rotations run.
        if (poses == null || !poses.containsKey(BoneType.BODY)) {
            return;
        }
        // This is the only rotation applied: 180 − yBodyRot degrees about the axis, e.g. 90 for a
        // yBodyRot of 90. Cancelling skips every other rotation the vanilla method would add.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - yBodyRot));
        ci.cancel();
    }

    /**
     * Multiplies the pose stack by the actor's configured scale right after the renderer's own
     * scale step.
     */
    @Inject(
            method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;scale(Lnet/minecraft/world/entity/LivingEntity;Lcom/mojang/blaze3d/vertex/PoseStack;F)V",
                     shift = At.Shift.AFTER),
            require = 0
    )
    private void narrativecraft$applyAgeScale(
            final LivingEntity entity,
            final float entityYaw,
            final float partialTicks,
            final PoseStack poseStack,
            final MultiBufferSource buffer,
            final int packedLight,
            final CallbackInfo ci
    ) {
        if (entity == null) return;
        if (ClientLimbPoseStore.isEmptyScales()) return; // no scales stored: nothing to do
        final float s = ClientLimbPoseStore.getScale(entity.m_19879_());
        // The negated test also rejects NaN, zero and negative scales. A scale of 1 is skipped
        // because it changes nothing.
        if (!(s > 0.0f) || s == 1.0f) return;
        // The scale is uniform and applied after the renderer's own scale, so the two multiply;
        // e.g. 0.5 halves the result on all axes.
        poseStack.m_85841_(s, s, s);
    }

    /**
     * Apply our custom bone pose to the model after vanilla's setupAnim resets and
     * computes its own animation. This overrides any walking/sneaking/etc animation
     * with the recording's frame values for the corresponding bones.
     */
    @Inject(
            method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/client/model/EntityModel;setupAnim(Lnet/minecraft/world/entity/Entity;FFFFF)V",
                     shift = At.Shift.AFTER),
            require = 0
    )
    private void narrativecraft$applyCustomBonePose(
            final LivingEntity entity,
            final float entityYaw,
            final float partialTicks,
            final PoseStack poseStack,
            final MultiBufferSource buffer,
            final int packedLight,
            final CallbackInfo ci
    ) {
        if (entity == null) return;
        // This cheap global check avoids a per-entity lookup when nothing is posed at all.
        if (ClientLimbPoseStore.isEmpty()) return;
        final EntityModel<?> model = ((LivingEntityRenderer<?, ?>) (Object) this).m_7200_();
        final int entityId = entity.m_19879_();
        final Map<BoneType, BoneTransform> poses = ClientLimbPoseStore.getPoses(entityId);
        if (poses == null || poses.isEmpty()) return;
        if (model instanceof HumanoidModel<?> humanoid) {
            // Marking happens before writing, so the next render's HEAD reset restores the shared
            // parts.
            PosedModelTracker.markDirty(humanoid);
            // Track whether the HEAD bone was written so the hat can follow it once after the loop.
            boolean headPosed = false;

            for (final Map.Entry<BoneType, BoneTransform> entry : poses.entrySet()) {
                final ModelPart part = resolvePart(humanoid, entry.getKey());
                if (part == null) continue;
                BoneTransform t = entry.getValue();
                // For a rest-preview bone, only positionOnly() of the transform is applied.
                if (ClientBoneGizmo.isRestPreviewBone(entityId, entry.getKey())) t = t.positionOnly();
                applyTo(part, t);
                if (entry.getKey() == BoneType.HEAD) headPosed = true;
            }

            if (headPosed) {
                // The copy happens once, after the loop, so it sees the final HEAD values whatever
                // the map's iteration order.
                humanoid.f_102809_.m_104315_(humanoid.f_102808_);
            }
            // The outer skin layers follow their posed parts, as the hat follows the head.
            if (humanoid instanceof PlayerModel<?> player) {
                player.f_103378_.m_104315_(player.f_102810_);
                player.f_103374_.m_104315_(player.f_102812_);
                player.f_103375_.m_104315_(player.f_102811_);
                player.f_103376_.m_104315_(player.f_102814_);
                player.f_103377_.m_104315_(player.f_102813_);
            }
            return;
        }
        if (model instanceof HierarchicalModel<?> hierarchical) {
            // root() may throw for models without a usable root part; skip posing this frame.
            final ModelPart root;
            try {
                root = hierarchical.m_142109_();
            } catch (final Exception ignored) {
                return;
            }
            // Marking comes only after root() succeeded, so a model that can't be walked is never
            // flagged for reset.
            PosedModelTracker.markDirty(model);
            for (final Map.Entry<BoneType, BoneTransform> entry : poses.entrySet()) {
                // Held-item bones are virtual slots, not model parts.
                if (entry.getKey().isHeldItem()) continue;
                // Parts are found by bone key, depth-first, and the first match wins.
                final ModelPart part = findChild(root, entry.getKey().getKey());
                if (part != null) {
                    BoneTransform t = entry.getValue();
                    if (ClientBoneGizmo.isRestPreviewBone(entityId, entry.getKey())) t = t.positionOnly();
                    applyTo(part, t);
                }
            }
        }
    }

    /**
     * After {@code setupAnim} has written this frame's final bone rotations, record bone world
     * transforms (model matrix, origin and an orthonormal basis) in
     * {@link BoneWorldTransformStore}: every bone of the actor targeted by the
     * {@link ClientBoneGizmo}, and the target bones of posed actors' held-item sockets.
     */
    @Inject(
            method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/client/model/EntityModel;setupAnim(Lnet/minecraft/world/entity/Entity;FFFFF)V",
                     shift = At.Shift.AFTER),
            require = 0
    )
    private void narrativecraft$captureBoneTransforms(
            final LivingEntity entity,
            final float entityYaw,
            final float partialTicks,
            final PoseStack poseStack,
            final MultiBufferSource buffer,
            final int packedLight,
            final CallbackInfo ci
    ) {
        if (entity == null) return;
        final EntityModel<?> model = ((LivingEntityRenderer<?, ?>) (Object) this).m_7200_();
        // The top matrix is camera-relative. cam is added later to turn its translation into world
        // coordinates.
        final Matrix4f base = poseStack.m_85850_().m_252922_();
        final Minecraft mc = Minecraft.m_91087_();
        final Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        // Only the gizmo's target captures every bone. Other entities capture only their socket
        // target bones.
        if (ClientBoneGizmo.isActive() && entity.m_19879_() == ClientBoneGizmo.getTargetEntityId()) {
            for (final BoneType type : BoneType.builtins()) {
                if (type.isHeldItem()) continue; // virtual item slots: not model parts
                final ModelPart part = resolvePart(model, type);
                if (part != null) captureBone(entity.m_19879_(), type, part, base, cam, entity, partialTicks);
            }
            // The selected bone may be a custom one, which builtins() doesn't include.
            final BoneType editBone = ClientBoneGizmo.getBone();
            if (editBone != null && editBone.isCustom()) {
                final ModelPart part = resolvePart(model, editBone);
                if (part != null) captureBone(entity.m_19879_(), editBone, part, base, cam, entity, partialTicks);
            }
        }
        // Capture the bones that the held-item sockets attach to.
        if (!ClientLimbPoseStore.isEmpty()) {
            final Map<BoneType, BoneTransform> poses =
                    ClientLimbPoseStore.getPoses(entity.m_19879_());
            if (poses != null && !poses.isEmpty()) {
                // A missing slot entry yields null, which captureSocketTarget ignores.
                narrativecraft$captureSocketTarget(entity.m_19879_(), poses.get(BoneType.MAINHAND_ITEM),
                        model, base, cam, entity, partialTicks);
                narrativecraft$captureSocketTarget(entity.m_19879_(), poses.get(BoneType.OFFHAND_ITEM),
                        model, base, cam, entity, partialTicks);
            }
        }
    }

    private void narrativecraft$captureSocketTarget(
            final int entityId,
            final BoneTransform itemTransform,
            final EntityModel<?> model,
            final Matrix4f base,
            final Vec3 cam,
            final LivingEntity refEntity,
            final float partialTick) {
        if (itemTransform == null) return;
        final BoneType target = ItemSocket.fromOrdinal(itemTransform.getSocket()).getTargetBone();
        if (target == null) return; // socket has no target bone
        final ModelPart source = resolvePart(model, target);
        if (source != null) captureBone(entityId, target, source, base, cam, refEntity, partialTick);
    }

    /**
     * Resolve a {@link BoneType} to the corresponding model part. Humanoid models expose
     * the six core parts directly; any other model (HierarchicalModel) uses the bone key
     * as a findChild name — this is what lets custom registry bones pose arbitrary
     * custom-model bones (creeper legs, etc.).
     */
    private static ModelPart resolvePart(final EntityModel<?> model, final BoneType type) {
        if (model instanceof HumanoidModel<?> humanoid) {
            if (type == BoneType.HEAD) return humanoid.f_102808_;
            if (type == BoneType.BODY) return humanoid.f_102810_;
            if (type == BoneType.RIGHT_ARM) return humanoid.f_102811_;
            if (type == BoneType.LEFT_ARM) return humanoid.f_102812_;
            if (type == BoneType.RIGHT_LEG) return humanoid.f_102813_;
            if (type == BoneType.LEFT_LEG) return humanoid.f_102814_;
            return null;
        }
        if (model instanceof HierarchicalModel<?> hierarchical) {
            try {
                return findChild(hierarchical.m_142109_(), type.getKey());
            } catch (final Exception ignored) {
                return null;
            }
        }
        return null;
    }

    /** Captures a bone's world transform into {@link BoneWorldTransformStore}, skipping captures
     *  whose origin isn't plausible for the entity. */
    private static void captureBone(final int entityId, final BoneType type,
                                    final ModelPart part, final Matrix4f base, final Vec3 cam,
                                    final LivingEntity refEntity,
                                    final float partialTick) {
        final Matrix4f m = new Matrix4f(base);
        // Part offsets are in sixteenths of a block, so an offset of 8 moves 0.5.
        m.translate(part.f_104200_ / 16f, part.f_104201_ / 16f, part.f_104202_ / 16f);
        // The matrix translation plus the camera position gives the bone origin in world space.
        final double ox = cam.f_82479_ + m.m30();
        final double oy = cam.f_82480_ + m.m31();
        final double oz = cam.f_82481_ + m.m32();
        final double[] origin = {ox, oy, oz};
        // Don't store a capture whose origin is implausible for this entity.
        if (!ClientBoneGizmo.isPlausibleOrigin(refEntity, origin, partialTick)) return;
        // Rotations are applied Z, then Y, then X, the same order ModelPart uses for its own
        // rotation.
        m.rotateZ(part.f_104205_);
        m.rotateY(part.f_104204_);
        m.rotateX(part.f_104203_);
        // Each vector is a matrix column (JOML names mColRow), i.e. a local axis. Normalizing
        // removes any scale baked into base, such as the age scale.
        final double[][] basis = {
                normalize(m.m00(), m.m01(), m.m02()),
                normalize(m.m10(), m.m11(), m.m12()),
                normalize(m.m20(), m.m21(), m.m22())
        };
        BoneWorldTransformStore.put(entityId, type, origin, basis, new Matrix4f(m));
    }

    private static double[] normalize(final double x, final double y, final double z) {
        final double len = Math.sqrt(x * x + y * y + z * z);
        // Near-zero vectors are returned as-is rather than divided by almost nothing. Otherwise,
        // e.g., (3, 4, 0) becomes (0.6, 0.8, 0).
        if (len < 1.0e-6) return new double[]{x, y, z};
        return new double[]{x / len, y / len, z / len};
    }

    /** When a cutscene actor rides a vehicle, snap its body, head and entity yaw (current and
     *  previous) to the vehicle's yaw. Does nothing when the vehicle yaw is unknown. */
    private static void narrativecraft$alignSeatedBody(final LivingEntity entity) {
        if (entity == null || !entity.m_20159_()) return;
        if (!ClientNpcEntities.contains(entity.m_19879_())) return;
        final float yaw = VehicleBridge.getVehicleYaw(entity);
        if (Float.isNaN(yaw)) return;
        // Current and previous values are set together, so interpolating between them gives
        // exactly the vehicle yaw with no swing.
        entity.f_20883_ = yaw;
        entity.f_20884_ = yaw;
        entity.f_20885_ = yaw;
        entity.f_20886_ = yaw;
        entity.m_146922_(yaw);
        entity.f_19859_ = yaw;
    }

    private static void resetHumanoid(final HumanoidModel<?> model) {
        // This includes f_102809_, which applyCustomBonePose copies HEAD onto.
        model.f_102808_.m_233569_();
        model.f_102809_.m_233569_();
        model.f_102810_.m_233569_();
        model.f_102811_.m_233569_();
        model.f_102812_.m_233569_();
        model.f_102813_.m_233569_();
        model.f_102814_.m_233569_();
    }

    private static void resetTree(final ModelPart part) {
        // This guards the recursion; any null part ends that branch.
        if (part == null) return;
        part.m_233569_();
        final Map<String, ModelPart> children =
                ((ModelPartAccessor) (Object) part).narrativecraft$getChildren();
        for (final ModelPart child : children.values()) {
            resetTree(child);
        }
    }

    private static ModelPart findChild(final ModelPart parent, final String name) {
        final Map<String, ModelPart> children =
                ((ModelPartAccessor) (Object) parent).narrativecraft$getChildren();
        // Direct children are checked before descending, so a shallower part wins over a deeper
        // one with the same name.
        final ModelPart direct = children.get(name);
        if (direct != null) return direct;
        for (final ModelPart child : children.values()) {
            final ModelPart found = findChild(child, name);
            if (found != null) return found;
        }
        return null;
    }

    private static void applyTo(final ModelPart part, final BoneTransform t) {
        // Position is relative to the part's initial pose, not to wherever the
        // current animation put the part.
        final PartPose base = ((ModelPartAccessor) (Object) part).narrativecraft$getInitialPose();
        // Pivot compensation offsets supplied by the transform.
        final float[] piv = t.pivotCompensation();
        // Rotations are stored in degrees; e.g. 90 becomes about 1.5708 radians.
        part.f_104203_ = (float) Math.toRadians(t.getRotX());
        part.f_104204_ = (float) Math.toRadians(t.getRotY());
        part.f_104205_ = (float) Math.toRadians(t.getRotZ());
        // Position is initial plus offset plus pivot; e.g. an initial y of 12, posY 2 and a pivot
        // of 0 give 14.
        part.f_104200_ = base.f_171405_ + t.getPosX() + piv[0];
        part.f_104201_ = base.f_171406_ + t.getPosY() + piv[1];
        part.f_104202_ = base.f_171407_ + t.getPosZ() + piv[2];
        // Scales are set outright, not multiplied with the current values.
        part.f_233553_ = t.getScaleX();
        part.f_233554_ = t.getScaleY();
        part.f_233555_ = t.getScaleZ();
    }
}
