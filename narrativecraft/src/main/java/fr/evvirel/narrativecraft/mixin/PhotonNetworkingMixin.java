/*
 * Passes each packet object given to LDLib's Networking.sendToAll to
 * PhotonEffectCapture.onEffectBroadcast before the send runs; the hook only observes and never
 * cancels the broadcast.
 */
package fr.evvirel.narrativecraft.mixin;

import fr.evvirel.narrativecraft.recording.PhotonEffectCapture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands every packet broadcast through LDLib's {@code Networking.sendToAll} to
 * {@link PhotonEffectCapture} before it is sent.
 */
@Mixin(targets = "com.lowdragmc.lowdraglib.networking.forge.Networking", remap = false)
public class PhotonNetworkingMixin {

    /**
     * remap = false because the target is not a Minecraft class, and require = 0 keeps an
     * unmatched sendToAll from failing mixin application.
     */
    @Inject(method = "sendToAll", at = @At("HEAD"), remap = false, require = 0)
    private void narrativecraft$capturePhotonEffectAll(@Coerce final Object packet, final CallbackInfo ci) {
        PhotonEffectCapture.onEffectBroadcast(packet);
    }
}
