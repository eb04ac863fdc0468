package fr.evvirel.narrativecraft.mixin;

import fr.evvirel.narrativecraft.utils.FakePlayer;

import net.minecraft.advancements.Advancement;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Isolates advancement state for fake NPC players. For a {@link FakePlayer} we:
 * <ul>
 *   <li>skip {@code load()} (start from empty progress),</li>
 *   <li>skip {@code save()} (NPC progress is never persisted),</li>
 *   <li>block {@code award()} (an NPC can't earn advancements),</li>
 *   <li>skip {@code flushDirty()},</li>
 * </ul>
 * while real players keep full vanilla advancement behavior.
 */
@Mixin(PlayerAdvancements.class)
public class PlayerAdvancementsMixin {

    @Shadow private ServerPlayer f_135968_; // player

    /**
     * instanceof is false for a null owner, so such an instance behaves as a real player.
     */
    private boolean narrativecraft$isNpc() {
        return this.f_135968_ instanceof FakePlayer;
    }

    /**
     * Cancelling leaves progress empty for the NPC's whole life.
     */
    @Inject(method = "load", at = @At("HEAD"), cancellable = true)
    private void narrativecraft$skipNpcLoad(ServerAdvancementManager advancements, CallbackInfo ci) {
        if (narrativecraft$isNpc()) ci.cancel();
    }

    @Inject(method = "save", at = @At("HEAD"), cancellable = true)
    private void narrativecraft$skipNpcSave(CallbackInfo ci) {
        if (narrativecraft$isNpc()) ci.cancel();
    }

    @Inject(method = "award", at = @At("HEAD"), cancellable = true)
    private void narrativecraft$blockNpcAward(Advancement advancement, String criterionName,
            CallbackInfoReturnable<Boolean> cir) {
        // Returning false reports that nothing was awarded, and no criterion progress is recorded.
        if (narrativecraft$isNpc()) cir.setReturnValue(false);
    }

    @Inject(method = "flushDirty", at = @At("HEAD"), cancellable = true)
    private void narrativecraft$skipNpcFlush(ServerPlayer player, CallbackInfo ci) {
        // Skipping the flush means no advancement updates are sent to a fake player.
        if (narrativecraft$isNpc()) ci.cancel();
    }
}
