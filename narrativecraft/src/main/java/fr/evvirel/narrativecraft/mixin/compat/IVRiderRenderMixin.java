package fr.evvirel.narrativecraft.mixin.compat;

import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * IV — adjusts what {@code WrapperEntity} reports to the renderer:
 *
 * <ul>
 *   <li>{@code getEntityRiding()} returns null when {@link VehicleBridge}
 *       asks to hide the riding entity from rendering.</li>
 *   <li>{@code getSeatOffset()} returns the bridge's puppet seat offset
 *       whenever that offset is not NaN; a NaN leaves the original call
 *       untouched.</li>
 * </ul>
 */
@Pseudo
@Mixin(targets = "mcinterface1201.WrapperEntity", remap = false)
public class IVRiderRenderMixin {

    @Inject(method = "getEntityRiding",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private void narrativecraft$hideRidingFromRender(CallbackInfoReturnable<Object> cir) {
        // Returning null makes the wrapper report that it rides nothing, and only when the bridge
        // asks for it.
        if (VehicleBridge.hideRidingFromRender(this)) {
            cir.setReturnValue(null);
        }
    }

    @Inject(method = "getSeatOffset",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private void narrativecraft$keepSeatOffsetForPuppets(CallbackInfoReturnable<Double> cir) {
        // NaN is the bridge's no-override value. Any other value, including 0, replaces the
        // original seat offset.
        double offset = VehicleBridge.getPuppetSeatOffset(this);
        if (!Double.isNaN(offset)) {
            cir.setReturnValue(offset);
        }
    }
}
