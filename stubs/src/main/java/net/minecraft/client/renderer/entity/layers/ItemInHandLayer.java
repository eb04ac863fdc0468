package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.LivingEntity;

/* Stand-in for Minecraft's ItemInHandLayer: the members the mod calls, in their plainest working form. */
public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    public ItemInHandLayer(net.minecraft.client.renderer.entity.RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    /**
     * Draws nothing here; Minecraft's ItemInHandLayer renders both hands' held items.
     */
    @Override
    public void m_6494_(com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource bufferSource,
                        int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick,
                        float ageInTicks, float netHeadYaw, float headPitch) {
    }
}
