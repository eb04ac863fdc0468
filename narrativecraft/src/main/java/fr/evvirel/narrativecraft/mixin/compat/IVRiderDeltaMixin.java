/*
 * Makes the vehicle mod's WrapperEntity report zero yaw and pitch change for wrappers that
 * VehicleBridge marks as puppets. Both hooks use the same check, so a puppet has both deltas
 * zeroed together, and every other wrapper keeps its real deltas.
 */
package fr.evvirel.narrativecraft.mixin.compat;

import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * IV — {@code WrapperEntity#getYawDelta} / {@code getPitchDelta} return 0
 * for wrappers that {@link VehicleBridge} reports as puppet wrappers.
 */
@Pseudo
@Mixin(targets = "mcinterface1201.WrapperEntity", remap = false)
public class IVRiderDeltaMixin {

    /**
     * Head injection into getYawDelta. It is cancellable so the hook can replace the result, and
     * require = 0 tolerates the method being absent.
     */
    @Inject(method = "getYawDelta",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private void narrativecraft$noYawDeltaForPuppets(CallbackInfoReturnable<Float> cir) {
        // this is the WrapperEntity instance at runtime. Returning 0f skips the original
        // computation entirely.
        if (VehicleBridge.isPuppetWrapper(this)) {
            cir.setReturnValue(0f);
        }
    }

    /**
     * Mirrors the yaw hook for pitch.
     */
    @Inject(method = "getPitchDelta",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private void narrativecraft$noPitchDeltaForPuppets(CallbackInfoReturnable<Float> cir) {
        // A non-puppet falls through to the original getPitchDelta.
        if (VehicleBridge.isPuppetWrapper(this)) {
            cir.setReturnValue(0f);
        }
    }
}
