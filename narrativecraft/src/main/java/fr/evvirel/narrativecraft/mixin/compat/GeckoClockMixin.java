/*
 * Makes GeckoLib's animation tick come from RenderClock's game-time nanoseconds instead of
 * GeckoLib's own clock, so GeckoLib animations follow that clock.
 */
package fr.evvirel.narrativecraft.mixin.compat;

import fr.evvirel.narrativecraft.editors.cutscene.RenderClock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * GeckoLib — replaces {@code RenderUtils.getCurrentTick()} with a tick value
 * derived from {@link RenderClock#gameNanos()} (seconds × 20 ticks).
 */
@Pseudo
@Mixin(targets = "software.bernie.geckolib.util.RenderUtils", remap = false)
public class GeckoClockMixin {

    /**
     * The hook always sets a return value, so the original getCurrentTick body never runs while
     * this injection is applied.
     */
    @Inject(method = "getCurrentTick",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private static void narrativecraft$animationClock(CallbackInfoReturnable<Double> cir) {
        // Converts nanoseconds to seconds, then to ticks at 20 per second. For example, 2.5e9 ns
        // gives 2.5 s and 50.0 ticks.
        double seconds = RenderClock.gameNanos() / 1.0e9;
        cir.setReturnValue(seconds * 20.0);
    }
}
