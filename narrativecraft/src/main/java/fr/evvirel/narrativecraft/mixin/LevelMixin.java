/*
 * Feeds block changes into recording capture and marks playback puppets while their own tick runs.
 * The setBlock hook compares the current state with the incoming one before the write happens. The
 * two guardEntityTick hooks set and clear the puppet mark on Playback around each tick.
 */
package fr.evvirel.narrativecraft.mixin;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.playback.Playback;
import fr.evvirel.narrativecraft.recording.RecordingBlockCapture;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public class LevelMixin {

    /** Server-side setBlock capture while a recording is running. */
    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z", at = @At("HEAD"))
    private void narrativecraft$captureBlockChange(BlockPos pos, BlockState newState, int flags, int recursionLeft, CallbackInfoReturnable<Boolean> cir) {
        Level self = (Level) (Object) this;
        // Levels with f_46443_ set are skipped, which the ServerLevel cast when dispatching
        // depends on.
        if (self.f_46443_) return;
        // With no active recordings, no state is read at all.
        if (NarrativeCraftMod.getInstance().getRecordingManager().getList().isEmpty()) return;
        if (!self.m_46805_(pos)) return;
        BlockState oldState = self.m_8055_(pos);
        // The comparison is by identity, and it happens at HEAD. So a change is dispatched even if
        // setBlock then fails to apply it.
        if (oldState == newState) return;
        RecordingBlockCapture.dispatch((ServerLevel) self, pos, oldState, newState);
    }

    /** Marks a playback puppet while it ticks itself. */
    @Inject(method = "guardEntityTick", at = @At("HEAD"))
    private void narrativecraft$markSelfTickingPuppet(Consumer<Entity> consumer, Entity entity, CallbackInfo ci) {
        // Only entities whose m_19880_() set contains "nc_playback" are marked.
        if (entity.m_19880_().contains("nc_playback")) {
            Playback.setSelfTickingPuppet(entity);
        }
    }

    /** Clear only if this entity is the marked puppet, so nested ticks of other entities leave the mark alone. */
    @Inject(method = "guardEntityTick", at = @At("RETURN"))
    private void narrativecraft$clearSelfTickingPuppet(Consumer<Entity> consumer, Entity entity, CallbackInfo ci) {
        // The identity check keeps the mark when a different entity's tick finishes inside the
        // puppet's own tick.
        if (Playback.getSelfTickingPuppet() == entity) {
            Playback.setSelfTickingPuppet(null);
        }
    }
}
