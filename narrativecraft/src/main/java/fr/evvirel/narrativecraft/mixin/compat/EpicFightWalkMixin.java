/*
 * Forces Epic Fight's client player patch to report that it is moving whenever EpicFightWalkHelper
 * asks for it. Otherwise the patch's own isMoving logic runs.
 */
package fr.evvirel.narrativecraft.mixin.compat;

import fr.evvirel.narrativecraft.compat.epicfight.EpicFightWalkHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Epic Fight — forces {@code AbstractClientPlayerPatch#isMoving()} to return
 * true for patches the walk helper marks as moving cutscene actors.
 */
@Pseudo
@Mixin(targets = "yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch",
       remap = false)
public class EpicFightWalkMixin {

    /**
     * Runs at the head of isMoving. require = 0 lets the game start even if the method is not
     * found.
     */
    @Inject(method = "isMoving",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private void narrativecraft$forceMovingForCutsceneActor(CallbackInfoReturnable<Boolean> cir) {
        // At runtime this is the AbstractClientPlayerPatch instance, so the helper decides for
        // each patch. A false result leaves the original method to compute the value.
        if (EpicFightWalkHelper.shouldForceMoving(this)) {
            cir.setReturnValue(true);
        }
    }
}
