package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/* Stand-in for Minecraft's EntityRenderer: the members the mod calls, in their plainest working form. */
public abstract class EntityRenderer<T extends Entity> {
}
