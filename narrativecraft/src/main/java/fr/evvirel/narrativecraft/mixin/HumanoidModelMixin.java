package fr.evvirel.narrativecraft.mixin;

import fr.evvirel.narrativecraft.client.editors.cutscene.animation.ClientLimbPoseStore;
import fr.evvirel.narrativecraft.client.editors.cutscene.animation.PosedModelTracker;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientBoneGizmo;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientNpcEntities;
import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;
import fr.evvirel.narrativecraft.mixin.accessor.ModelPartAccessor;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneType;

import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Overrides the humanoid model pose for head, body, arms and legs with the stored limb poses. */
@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin {

    /**
     * At TAIL, so vanilla animation runs first and the stored poses overwrite its values.
     */
    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void narrativecraft$applyLimbPose(
            LivingEntity entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch,
            CallbackInfo ci) {

        // Seated NPCs on a vehicle: reset the head yaw written by vanilla and keep the hat aligned.
        if (entity != null && entity.m_20159_() && ClientNpcEntities.contains(entity.m_19879_())
                && !Float.isNaN(VehicleBridge.getVehicleYaw(entity))) {
            // The cast through Object is needed because the mixin class is not a HumanoidModel at
            // compile time.
            HumanoidModel<?> seated = (HumanoidModel<?>) (Object) this;
            seated.f_102808_.f_104204_ = 0.0F; // head yaw
            seated.f_102809_.m_104315_(seated.f_102808_); // hat shares head yaw
        }

        // An empty store ends the work before any per-entity lookup. The seated reset above still
        // applies.
        if (entity == null || ClientLimbPoseStore.isEmpty()) return;

        // Poses are keyed by entity id. A null or empty map leaves the vanilla pose alone.
        Map<BoneType, BoneTransform> poses = ClientLimbPoseStore.getPoses(entity.m_19879_());
        if (poses == null || poses.isEmpty()) return;

        HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;

        // Mark the model as posed this frame.
        PosedModelTracker.markDirty(model);

        boolean headTouched = false;
        for (Map.Entry<BoneType, BoneTransform> e : poses.entrySet()) {
            ModelPart part = partFor(model, e.getKey());
            // Bones with no model part, such as held-item bones, are skipped.
            if (part == null) continue;
            BoneTransform value = e.getValue();
            // Rest-preview bones only take the stored position, and stand at rest: no rotation, scale 1.
            if (ClientBoneGizmo.isRestPreviewBone(entity.m_19879_(), e.getKey())) {
                value = value.positionOnly();
            }
            applyTo(part, value);
            if (e.getKey() == BoneType.HEAD) headTouched = true;
        }

        // Hat follows head rotation so the two don't desync.
        if (headTouched) {
            // The hat is synced only when the head was actually overridden.
            model.f_102809_.m_104315_(model.f_102808_);
        }
    }

    /** HEAD/BODY/arms/legs → ModelPart; other bones have no part. */
    private static ModelPart partFor(HumanoidModel<?> model, BoneType bone) {
        if (bone == BoneType.HEAD)      return model.f_102808_;
        if (bone == BoneType.BODY)      return model.f_102810_;
        if (bone == BoneType.RIGHT_ARM) return model.f_102811_;
        if (bone == BoneType.LEFT_ARM)  return model.f_102812_;
        if (bone == BoneType.RIGHT_LEG) return model.f_102813_;
        if (bone == BoneType.LEFT_LEG)  return model.f_102814_;
        return null;
    }

    /** Apply the stored delta on top of the part's initial pose — absolute, so nothing
     *  accumulates across frames. */
    private static void applyTo(ModelPart part, BoneTransform t) {
        // Position is base + stored delta + pivot compensation. For example, base y 2, posY 1 and
        // compensation 0.5 give 3.5. Rotation and scale are set from the stored values alone, and
        // the base pose rotation is not added.
        PartPose base = ((ModelPartAccessor) (Object) part).narrativecraft$getInitialPose();
        // Expects at least three entries: x, y, z.
        float[] piv = t.pivotCompensation();
        // Stored angles are in degrees and the part fields take radians. For example, 90 becomes
        // about 1.571.
        part.f_104203_ = (float) Math.toRadians(t.getRotX());
        part.f_104204_ = (float) Math.toRadians(t.getRotY());
        part.f_104205_ = (float) Math.toRadians(t.getRotZ());
        part.f_104200_ = base.f_171405_ + t.getPosX() + piv[0];
        part.f_104201_ = base.f_171406_ + t.getPosY() + piv[1];
        part.f_104202_ = base.f_171407_ + t.getPosZ() + piv[2];
        part.f_233553_ = t.getScaleX();
        part.f_233554_ = t.getScaleY();
        part.f_233555_ = t.getScaleZ();
    }

}
