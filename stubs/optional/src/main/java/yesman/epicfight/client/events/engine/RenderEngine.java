package yesman.epicfight.client.events.engine;

import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/* Stand-in for Epic Fight's RenderEngine: the members the mod calls, in their plainest working form. */
public class RenderEngine {
    private final Map<EntityType<?>, PatchedEntityRenderer> renderers = new ConcurrentHashMap<>();

    /** One patched renderer per entity type; living entities get a living one. */
    public PatchedEntityRenderer getEntityRenderer(Entity entity) {
        return entity instanceof LivingEntity ? renderers.computeIfAbsent(entity.m_6095_(), type -> new PatchedLivingEntityRenderer()) : null;
    }
}
