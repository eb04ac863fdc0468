package fr.evvirel.narrativecraft.mixin.compat;

import fr.evvirel.narrativecraft.client.compat.epicfight.EpicFightBridge;
import fr.evvirel.narrativecraft.client.compat.epicfight.EpicFightRenderSuppressor;

import net.minecraftforge.client.event.RenderLivingEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Epic Fight — hooks the HEAD of {@code renderLivingEvent}.
 *
 * <p>If the entity should be suppressed (an active cutscene actor), Epic
 * Fight's render handling is cancelled. Otherwise the bridge re-asserts its
 * state for this entity before Epic Fight renders it.</p>
 */
@Pseudo
@Mixin(targets = "yesman.epicfight.client.events.engine.RenderEngine$Events", remap = false)
public class EpicFightRenderEngineMixin {

    /**
     * With require = 0, startup continues when Epic Fight or this method is absent, and the hook
     * then does nothing.
     */
    @Inject(method = "renderLivingEvent",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private static void narrativecraft$suppressForCutsceneActor(RenderLivingEvent.Pre<?, ?> event,
                                                                CallbackInfo ci) {
        // Cancelling at HEAD skips all of Epic Fight's handling for this entity. The return keeps
        // the bridge from reasserting for a suppressed actor.
        if (EpicFightRenderSuppressor.shouldSuppress(event.getEntity())) {
            ci.cancel();
            return;
        }
        EpicFightBridge.reassertForRender(event.getEntity());
    }
}
