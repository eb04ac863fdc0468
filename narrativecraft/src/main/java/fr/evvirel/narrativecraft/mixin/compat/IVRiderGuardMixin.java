/*
 * Makes AEntityB_Existing.updateRider return false at once when VehicleBridge finds no internal
 * rider. This stops the original update from working on a rider that is not there.
 */
package fr.evvirel.narrativecraft.mixin.compat;

import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * IV — short-circuits {@code AEntityB_Existing#updateRider()} to return false
 * when no internal rider exists for this entity.
 */
@Pseudo
@Mixin(targets = "minecrafttransportsimulator.entities.components.AEntityB_Existing", remap = false)
public class IVRiderGuardMixin {

    /**
     * Head injection. require = 0 keeps a missing method from failing mixin application.
     */
    @Inject(method = "updateRider",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private void narrativecraft$guardMissingRider(CallbackInfoReturnable<Boolean> cir) {
        // When a rider exists, the hook sets nothing and the original updateRider runs and decides
        // the result.
        if (!VehicleBridge.hasInternalRider(this)) {
            cir.setReturnValue(false);
        }
    }
}
