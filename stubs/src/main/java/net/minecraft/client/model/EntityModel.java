package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/* Stand-in for Minecraft's EntityModel: the members the mod calls, in their plainest working form. */
public abstract class EntityModel<T extends Entity> {
    /** setupAnim */
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);
}
