package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

/* Stand-in for Minecraft's RenderLayer: the members the mod calls, in their plainest working form. */
public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
}
