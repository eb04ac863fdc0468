package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

/* Stand-in for Minecraft's RenderLayer: the members the mod calls, in their plainest working form. */
public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {

    private final net.minecraft.client.renderer.entity.RenderLayerParent<T, M> renderer;

    public RenderLayer(net.minecraft.client.renderer.entity.RenderLayerParent<T, M> renderer) {
        this.renderer = renderer;
    }

    /** render */
    public abstract void m_6494_(com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource bufferSource,
                                 int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick,
                                 float ageInTicks, float netHeadYaw, float headPitch);

    /** getParentModel */
    public M m_117386_() {
        return renderer.m_7200_();
    }
}
