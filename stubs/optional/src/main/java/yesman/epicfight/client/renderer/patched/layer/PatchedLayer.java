/*
 * A base whose subclasses render one layer from a patch, entity and pose matrices.
 */
package yesman.epicfight.client.renderer.patched.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

/* Stand-in for Epic Fight's PatchedLayer: the members the mod calls, in their plainest working form. */
public abstract class PatchedLayer<E extends LivingEntity, T extends LivingEntityPatch<E>, M extends EntityModel<E>, R extends RenderLayer<E, M>> {

    protected abstract void renderLayer(T entitypatch, E entity, R renderLayer, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            OpenMatrix4f[] poses, float bob, float yRot, float xRot, float partialTicks);
}
