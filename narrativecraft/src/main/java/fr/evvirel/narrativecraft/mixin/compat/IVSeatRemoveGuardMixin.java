/*
 * Guards PartSeat's removeRider and updateRider with the same VehicleBridge rider check. With no
 * internal rider, removal is skipped and the update reports false. When a rider exists, both
 * original methods run unchanged.
 */
package fr.evvirel.narrativecraft.mixin.compat;

import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * IV — when a {@code PartSeat} has no internal rider, {@code removeRider()}
 * is skipped and {@code updateRider()} returns false.
 */
@Pseudo
@Mixin(targets = "minecrafttransportsimulator.entities.instances.PartSeat", remap = false)
public class IVSeatRemoveGuardMixin {

    /**
     * removeRider returns void, so the hook takes a plain CallbackInfo and cancels rather than
     * setting a value.
     */
    @Inject(method = "removeRider",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private void narrativecraft$guardNullRider(CallbackInfo ci) {
        // Cancelling at the head means none of removeRider's body runs for a seat without a rider.
        if (!VehicleBridge.hasInternalRider(this)) {
            ci.cancel();
        }
    }

    /**
     * Same check as the removal hook, applied to the seat's own updateRider.
     */
    @Inject(method = "updateRider",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private void narrativecraft$guardNullRiderUpdate(CallbackInfoReturnable<Boolean> cir) {
        // Returns false without running the original method, matching the return used by the
        // AEntityB_Existing guard.
        if (!VehicleBridge.hasInternalRider(this)) {
            cir.setReturnValue(false);
        }
    }
}
