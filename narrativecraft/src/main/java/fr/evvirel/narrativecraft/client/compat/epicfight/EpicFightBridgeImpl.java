/*
 * Reads and writes Epic Fight animator state for client players. capture searches the composite
 * layers from HIGHEST to LOWEST, then the base layer, for an ActionAnimation. If none is found, it
 * falls back to an airborne living motion on the base layer and records that motion's registry
 * name and elapsed time. applyReplay looks the name up and starts the animation if no layer is
 * playing it. It then sets the elapsed time to the recorded value plus the time since the state's
 * stamp. Two debug helpers log base-layer changes and airborne replay outcomes, but only when the
 * logged value changes.
 */
package fr.evvirel.narrativecraft.client.compat.epicfight;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.compat.playeranim.PlayerAnimBridge;
import fr.evvirel.narrativecraft.compat.epicfight.EpicFightAnimState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

final class EpicFightBridgeImpl {

    /**
     * Search order for the composite layers. The first hit wins, so a higher-priority action hides
     * any lower ones.
     */
    private static final Layer.Priority[] COMPOSITE_PRIORITIES = {
            Layer.Priority.HIGHEST,
            Layer.Priority.HIGH,
            Layer.Priority.MIDDLE,
            Layer.Priority.LOW,
            Layer.Priority.LOWEST
    };

    private EpicFightBridgeImpl() {}

    static EpicFightAnimState capture(AbstractClientPlayer player) {
        PlayerPatch<?> patch = EpicFightCapabilities.getPlayerPatch(player);
        // Without a patch there is nothing to read, so the result is an inactive state rather than
        // null.
        if (patch == null) return EpicFightAnimState.inactive();
        boolean efRendering;
        // If overrideRender throws, it is treated as not rendering, and capture still reports any
        // animation it finds.
        try {
            efRendering = patch.overrideRender();
        } catch (Throwable t) {
            efRendering = false;
        }
        String actionName = null;
        float elapsed = 0f;
        boolean airborneLiving = false;
        Animator animatorRaw = patch.getAnimator();
        if (animatorRaw instanceof ClientAnimator animator) {
            dbgBaseAnim(animator);
            AnimationPlayer ap = findCapturablePlayer(animator);
            if (ap != null) {
                AssetAccessor<? extends DynamicAnimation> acc = ap.getAnimation();
                if (acc != null && acc.isPresent()) {
                    ResourceLocation name = acc.registryName();
                    if (name != null) {
                        actionName = name.toString();
                        elapsed = ap.getElapsedTime();
                        airborneLiving = EpicFightBridge.isAirborneMotion(name.m_135815_());
                    }
                }
            }
        }

        // An airborne living motion that Epic Fight is not rendering is reported inactive while
        // PlayerAnimBridge is driving the player, so it is not replayed.
        if (airborneLiving && !efRendering && PlayerAnimBridge.isDriving(player)) {
            return EpicFightAnimState.inactive();
        }
        // Three outcomes follow. With no name and no rendering, the state is inactive. Any found
        // name gives an active state with that name and its elapsed time. Rendering with no name
        // gives an active state under a fixed marker name at time 0.
        if (!efRendering && actionName == null) return EpicFightAnimState.inactive();
        if (actionName != null) {
            return EpicFightAnimState.active(actionName, elapsed);
        }
        return EpicFightAnimState.active("narrativecraft:ef_render_only", 0f);
    }

    static void applyReplay(int entityId, EpicFightAnimState state) {
        if (!state.isActive() || state.isRenderOnly()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Only players found through f_91073_ get a replay; other entity types are ignored.
        Entity entity = mc.f_91073_.m_6815_(entityId);
        if (!(entity instanceof AbstractClientPlayer player)) return;
        PlayerPatch<?> patch = EpicFightCapabilities.getPlayerPatch(player);
        if (patch == null) return;
        Animator animatorRaw = patch.getAnimator();
        if (!(animatorRaw instanceof ClientAnimator animator)) return;
        // The stored name must resolve to a present animation through AnimationManager.byKey,
        // otherwise nothing is played.
        ResourceLocation target = ResourceLocation.m_135820_(state.getAnimationName());
        if (target == null) return;
        AssetAccessor<? extends StaticAnimation> acc =
                (AssetAccessor<? extends StaticAnimation>) AnimationManager.byKey(target);
        if (acc == null || !acc.isPresent()) return;

        // Airborne motions are started on the base layer directly, and other animations through
        // the animator. Afterwards the animation is looked up again across all layers to find the
        // player that now holds it.
        boolean airborne = EpicFightBridge.isAirborneMotion(target.m_135815_());
        AnimationPlayer ap = findPlayerOf(animator, target);
        // Used only for the debug log.
        boolean wasAlreadyPlaying = ap != null;
        if (ap == null) {
            if (airborne) {
                animator.baseLayer.playAnimation(acc, patch, 0f);
            } else {
                animator.playAnimation(acc, 0f);
            }
            ap = findPlayerOf(animator, target);
        }
        if (airborne) {
            dbgAirborneReplay(entityId, animator, target, wasAlreadyPlaying, ap != null);
        }
        // If the animation is still not on any layer, there is no player whose elapsed time can be
        // set.
        if (ap == null) return;
        // Advance the recorded time by the ticks elapsed since the state was stored (capped at 3 ticks).
        float recorded = state.getElapsedTime();
        long stamp = ClientEpicFightStore.getStateStamp(entityId);
        // Example: a state stamped at 100 with m_46467_ now 101 and m_91296_ at 0.5 gives 1.5, so
        // a recorded 0.5 becomes 0.5 + 1.5 * 0.05 = 0.575. Without a stamp nothing is added, and
        // negative gaps clamp to 0.
        float ticksSince = stamp == ClientEpicFightStore.NO_STAMP
                ? 0f
                : (float) (mc.f_91073_.m_46467_() - stamp + mc.m_91296_());
        ticksSince = Math.max(0f, Math.min(ticksSince, 3.0f));
        float smoothed = recorded + ticksSince * 0.05f;
        ap.setElapsedTime(smoothed, smoothed);
    }

    static void reset() {}

    /**
     * Last base-layer name logged by dbgBaseAnim. It is shared across all players because it is
     * not keyed by entity.
     */
    private static String dbgLastBase = "";
    /**
     * Last logged key per entity for dbgAirborneReplay, so an unchanged outcome is logged only
     * once.
     */
    private static final Map<Integer, String> DBG_AIR_LAST = new ConcurrentHashMap<>();

    private static void dbgAirborneReplay(int entityId, ClientAnimator animator, ResourceLocation target,
            boolean wasPlaying, boolean stuck) {
        try {
            String baseNow = "none";
            AnimationPlayer ap = animator.baseLayer == null ? null : animator.baseLayer.animationPlayer;
            if (ap != null && !ap.isEmpty()) {
                AssetAccessor<? extends DynamicAnimation> acc = ap.getAnimation();
                if (acc != null && acc.isPresent() && acc.registryName() != null) {
                    baseNow = acc.registryName().toString();
                }
            }
            // The key joins the target, both flags and the current base animation. A change in any
            // of them produces one new log line.
            String key = target + "|" + wasPlaying + "|" + stuck + "|" + baseNow;
            if (!key.equals(DBG_AIR_LAST.get(entityId))) {
                DBG_AIR_LAST.put(entityId, key);
                NarrativeCraftMod.LOGGER.info(
                        "[NC-EFDBG] airborne replay entity={} target={} wasPlaying={} stuck={} baseLayerNow={}",
                        entityId, target, wasPlaying, stuck, baseNow);
            }
        } catch (Throwable ignored) {}
    }

    private static void dbgBaseAnim(ClientAnimator animator) {
        try {
            AnimationPlayer ap = animator.baseLayer == null ? null : animator.baseLayer.animationPlayer;
            String name = "none";
            if (ap != null && !ap.isEmpty()) {
                AssetAccessor<? extends DynamicAnimation> acc = ap.getAnimation();
                if (acc != null && acc.isPresent() && acc.registryName() != null) {
                    name = acc.registryName().toString();
                }
            }
            if (!name.equals(dbgLastBase)) {
                dbgLastBase = name;
                NarrativeCraftMod.LOGGER.info("[NC-EFDBG] base-layer motion -> {}", name);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Actions take precedence. Only when none is found does a base-layer motion count, and only if
     * it is airborne, so other base-layer motions are never captured.
     */
    private static AnimationPlayer findCapturablePlayer(ClientAnimator animator) {
        AnimationPlayer action = findActionPlayer(animator);
        if (action != null) return action;
        return livingMotionPlayerOf(animator.baseLayer);
    }

    private static AnimationPlayer findActionPlayer(ClientAnimator animator) {
        for (Layer.Priority priority : COMPOSITE_PRIORITIES) {
            AnimationPlayer ap = actionPlayerOf(compositeLayer(animator, priority));
            if (ap != null) return ap;
        }
        return actionPlayerOf(animator.baseLayer);
    }

    /**
     * Returns the layer's player only when its animation name passes isAirborneMotion.
     */
    private static AnimationPlayer livingMotionPlayerOf(Layer layer) {
        if (layer == null) return null;
        AnimationPlayer ap = layer.animationPlayer;
        if (ap == null || ap.isEmpty()) return null;
        AssetAccessor<? extends DynamicAnimation> acc = ap.getAnimation();
        if (acc == null || !acc.isPresent()) return null;
        ResourceLocation name = acc.registryName();
        if (name == null) return null;
        return EpicFightBridge.isAirborneMotion(name.m_135815_()) ? ap : null;
    }

    /**
     * A layer counts only when its current animation is an ActionAnimation. Empty or absent
     * players yield null.
     */
    private static AnimationPlayer actionPlayerOf(Layer layer) {
        if (layer == null) return null;
        AnimationPlayer ap = layer.animationPlayer;
        if (ap == null || ap.isEmpty()) return null;
        AssetAccessor<? extends DynamicAnimation> acc = ap.getAnimation();
        if (acc == null || !acc.isPresent()) return null;
        return acc.get() instanceof ActionAnimation ? ap : null;
    }

    /**
     * Uses the same layer order as findActionPlayer, but matches by exact registry name.
     */
    private static AnimationPlayer findPlayerOf(ClientAnimator animator, ResourceLocation name) {
        for (Layer.Priority priority : COMPOSITE_PRIORITIES) {
            AnimationPlayer ap = playerOf(compositeLayer(animator, priority), name);
            if (ap != null) return ap;
        }
        return playerOf(animator.baseLayer, name);
    }

    private static AnimationPlayer playerOf(Layer layer, ResourceLocation name) {
        if (layer == null) return null;
        AnimationPlayer ap = layer.animationPlayer;
        if (ap == null || ap.isEmpty()) return null;
        AssetAccessor<? extends DynamicAnimation> acc = ap.getAnimation();
        if (acc == null || !acc.isPresent()) return null;
        return name.equals(acc.registryName()) ? ap : null;
    }

    /**
     * Any failure from getCompositeLayer becomes null, so the search moves on to the next
     * priority.
     */
    private static Layer compositeLayer(ClientAnimator animator, Layer.Priority priority) {
        try {
            return animator.getCompositeLayer(priority);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
