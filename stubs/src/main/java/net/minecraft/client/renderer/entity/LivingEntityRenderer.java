package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for Minecraft's LivingEntityRenderer: the members the mod calls, in their plainest working form. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    /** getModel */
    public M m_7200_() {
        return f_115290_;
    }
}
