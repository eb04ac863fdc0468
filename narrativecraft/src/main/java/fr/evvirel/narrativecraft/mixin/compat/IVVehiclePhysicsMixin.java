/*
 * After each physics update of a vehicle, passes the vehicle to VehicleBridge.postPhysics.
 */
package fr.evvirel.narrativecraft.mixin.compat;

import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * IV — after each {@code EntityVehicleF_Physics#update} tick, hands the
 * vehicle to {@link VehicleBridge#postPhysics} for post-physics handling.
 */
@Pseudo
@Mixin(targets = "minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics",
       remap = false)
public class IVVehiclePhysicsMixin {

    /**
     * A RETURN injection runs at each exit of update, after the vehicle's physics for that call.
     * The hook is not cancellable, so the update itself always completes.
     */
    @Inject(method = "update",
            at = @At("RETURN"),
            require = 0,
            remap = false)
    private void narrativecraft$snapFrozenPuppet(CallbackInfo ci) {
        // this is the EntityVehicleF_Physics instance being updated.
        VehicleBridge.postPhysics(this);
    }
}
