/*
 * Stops Epic Fight's camera API from highlighting any entity that EpicFightRenderSuppressor
 * reports as a cutscene actor. Every other entity keeps Epic Fight's own answer.
 */
package fr.evvirel.narrativecraft.mixin.compat;

import fr.evvirel.narrativecraft.client.compat.epicfight.EpicFightRenderSuppressor;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "yesman.epicfight.api.client.camera.EpicFightCameraAPI", remap = false)
public class EpicFightTargetHighlightMixin {

    /**
     * With require = 0, a missing shouldHighlightTarget is not an error and the hook simply does
     * nothing.
     */
    @Inject(method = "shouldHighlightTarget",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private void narrativecraft$noHighlightForCutsceneActor(Entity entity,
                                                            CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value cancels the original method and yields false. When the check
        // fails, the original runs unchanged.
        if (EpicFightRenderSuppressor.isCutsceneActor(entity)) {
            cir.setReturnValue(false);
        }
    }
}
