/*
 * Gates integrated-server ticks on RenderClock while the clock is engaged. Each tickServer call
 * must be granted a tick and is cancelled when it is not. When the clock is disengaged, or when
 * m_91104_ is true, the tick runs without asking.
 */
package fr.evvirel.narrativecraft.mixin;

import fr.evvirel.narrativecraft.editors.cutscene.RenderClock;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(IntegratedServer.class)
public class IntegratedServerMixin {

    @Inject(method = "tickServer", at = @At("HEAD"), cancellable = true)
    private void narrativecraft$gateRenderTick(BooleanSupplier hasTimeLeft, CallbackInfo ci) {
        if (!RenderClock.isEngaged()) {
            return;
        }
        if (Minecraft.m_91087_().m_91104_()) {
            return;
        }
        // Asking for the grant here consumes it only for ticks that actually reach this point.
        if (!RenderClock.grantServerTick()) {
            ci.cancel();
        }
    }
}
