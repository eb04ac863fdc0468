/*
 * Overrides GeckoLib bone transforms just before an entity model renders, using per-entity poses
 * from ClientLimbPoseStore. preRender looks up the entity's poses by entity id and walks the baked
 * model tree from each top-level bone; apply sets rotation, position and scale on each bone whose
 * name equals a stored bone type key, then recurses into children. Bones with no matching pose are
 * left untouched by this layer.
 */
package fr.evvirel.narrativecraft.compat.geckolib;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.evvirel.narrativecraft.client.editors.cutscene.animation.ClientLimbPoseStore;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneType;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Applies {@link ClientLimbPoseStore} bone overrides to GeckoLib entity models,
 * matching bones by name against the stored bone types (held-item bones excluded).
 */
public class NarrativeGeoPoseLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {

    public NarrativeGeoPoseLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel bakedModel,
                          RenderType renderType, MultiBufferSource bufferSource,
                          VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // Poses are keyed by entity id, so animatables that are not entities are skipped.
        if (!(animatable instanceof Entity entity)) return;
        // Cheap global check before the per-entity lookup.
        if (ClientLimbPoseStore.isEmpty()) return;
        int entityId = entity.m_19879_();
        Map<BoneType, BoneTransform> poses = ClientLimbPoseStore.getPoses(entityId);
        if (poses == null || poses.isEmpty()) return;

        // The walk starts at each top-level bone; apply recurses so nested bones are reached too.
        for (GeoBone root : bakedModel.topLevelBones()) {
            apply(root, poses);
        }
    }

    private void apply(GeoBone bone, Map<BoneType, BoneTransform> poses) {
        String name = bone.getName();
        if (name != null) {
            for (Map.Entry<BoneType, BoneTransform> entry : poses.entrySet()) {
                BoneType bt = entry.getKey();
                // Held-item bone types are never matched against model bones.
                if (bt.isHeldItem()) continue;
                if (name.equals(bt.getKey())) {
                    BoneTransform t = entry.getValue();
                    // Stored rotations are in degrees and the bone setters take radians; 90
                    // becomes about 1.5708.
                    bone.setRotX((float) Math.toRadians(t.getRotX()));
                    bone.setRotY((float) Math.toRadians(t.getRotY()));
                    bone.setRotZ((float) Math.toRadians(t.getRotZ()));
                    bone.setPosX(t.getPosX());
                    bone.setPosY(t.getPosY());
                    bone.setPosZ(t.getPosZ());
                    bone.setScaleX(t.getScaleX());
                    bone.setScaleY(t.getScaleY());
                    bone.setScaleZ(t.getScaleZ());
                    // Only the first matching entry is applied to a bone.
                    break;
                }
            }
        }
        // Children are visited whether or not this bone matched, so a nested bone can be posed
        // under an unposed parent.
        for (GeoBone child : bone.getChildBones()) {
            apply(child, poses);
        }
    }
}
