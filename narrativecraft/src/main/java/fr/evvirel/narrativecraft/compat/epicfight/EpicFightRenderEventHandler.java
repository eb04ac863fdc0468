package fr.evvirel.narrativecraft.compat.epicfight;

import fr.evvirel.narrativecraft.client.compat.epicfight.EpicFightRenderSuppressor;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import yesman.epicfight.api.client.forgeevent.RenderEpicFightPlayerEvent;
import yesman.epicfight.client.ClientEngine;
import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;

/**
 * Listens to {@link RenderEpicFightPlayerEvent} and forces Epic Fight rendering
 * for entities that NarrativeCraft's suppressor marks as such, installing the
 * eyes layer on their patched renderer.
 */
public final class EpicFightRenderEventHandler {

    private EpicFightRenderEventHandler() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.register(EpicFightRenderEventHandler.class);
    }

    /** Identity hash codes of patched renderers that already have the eyes layer. */
    private static final Set<Integer> EYES_LAYER_INSTALLED = ConcurrentHashMap.newKeySet();

    @SubscribeEvent
    public static void onRenderEpicFightPlayer(RenderEpicFightPlayerEvent event) {
        LivingEntity entity = (LivingEntity) event.getPlayerPatch().getOriginal();
        if (EpicFightRenderSuppressor.shouldForceEpicFightRender(entity)) {
            // This overrides Epic Fight's render decision only for entities the suppressor
            // selects.
            event.setShouldRender(true);
            ensureEyesLayer(entity);
        }
        // Other entities keep Epic Fight's own render decision.
    }

    private static void ensureEyesLayer(LivingEntity entity) {
        try {
            PatchedEntityRenderer renderer = ClientEngine.getInstance().renderEngine.getEntityRenderer(entity);
            if (!(renderer instanceof PatchedLivingEntityRenderer plr)) return;
            // Each renderer instance gets the layer once, and later events for the same renderer
            // return here.
            if (EYES_LAYER_INSTALLED.contains(System.identityHashCode(plr))) return;
            plr.addCustomLayer(new EpicFightEyesLayer());
            EYES_LAYER_INSTALLED.add(System.identityHashCode(plr));
        } catch (Throwable ignored) {
            // Any failure just skips installing the layer.
        }
    }

}
