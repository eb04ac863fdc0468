package fr.evvirel.narrativecraft.mixin;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.compat.emf.EmfBridge;
import fr.evvirel.narrativecraft.client.editors.cutscene.animation.ClientActorMotion;
import fr.evvirel.narrativecraft.client.editors.cutscene.animation.ClientLimbPoseStore;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientNpcEntities;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.FreshAnimMode;
import fr.evvirel.narrativecraft.recording.RecordingEntityData;
import fr.evvirel.narrativecraft.recording.actions.SleepAction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public class LivingEntityMixin {

    @Inject(method = "startSleeping", at = @At("HEAD"))
    private void narrativecraft$startSleeping(BlockPos pSleepingPosition, CallbackInfo ci) {
        // The mixin class is not a LivingEntity at compile time, so `this` is cast through Object
        // to reach the target instance.
        LivingEntity livingEntity = (LivingEntity) (Object) this;
        RecordingEntityData recordingEntityData = NarrativeCraftMod.getInstance().getRecordingManager().getRecordingEntityData(livingEntity);
        // Entities with no recording data sleep untouched. For recorded ones, the action is
        // stamped with the current recording tick.
        if (recordingEntityData == null) return;
        recordingEntityData.addAction(new SleepAction(recordingEntityData.getRecordingTick(), pSleepingPosition));
    }
    @Inject(
            method = "dropAllDeathLoot",
            at = @At("HEAD"),
            cancellable = true
    )
    private void narrativecraft$shouldDropLoot(DamageSource damageSource, CallbackInfo ci) {
        LivingEntity livingEntity = (LivingEntity) (Object) this;
        // Cancelling at HEAD suppresses all death loot for entities whose m_19880_() contains
        // "nc_playback". Every other entity drops loot normally.
        if (livingEntity.m_19880_().contains("nc_playback")) {
            ci.cancel();
        }
    }

    // Client-side, for tracked cutscene actors: keep the EMF vanilla-model lock in sync with the
    // actor's animation mode and pose, and seed its motion from the recorded velocity.
    @Inject(method = "tick", at = @At("TAIL"))
    private void narrativecraft$driveRecordedAnimation(CallbackInfo ci) {
        LivingEntity living = (LivingEntity) (Object) this;
        // Returns early unless f_46443_ is set, and then for any id not tracked by
        // ClientNpcEntities.
        if (!living.m_9236_().f_46443_) return;
        if (!ClientNpcEntities.contains(living.m_19879_())) return;
        // A null pose map counts as unposed, and this flag decides whether the vanilla-model lock
        // applies.
        boolean posed = ClientLimbPoseStore.getPoses(living.m_19879_()) != null;
        FreshAnimMode fresh =
                ClientNpcEntities.freshAnimMode(living.m_19879_());
        EmfBridge.syncVanillaLock(living, fresh.lockToVanillaModel(posed));

        // Seed the entity's motion from the recording's velocity so walk animations follow it.
        living.m_20256_(ClientActorMotion.velocity(living.m_19879_()));
    }

    // For tracked cutscene actors, drive the walk animation from the recorded horizontal speed
    // instead of the vanilla computation.
    @Inject(method = "updateWalkAnimation", at = @At("HEAD"), cancellable = true)
    private void narrativecraft$driveActorWalkSpeed(float partialTick, CallbackInfo ci) {
        LivingEntity living = (LivingEntity) (Object) this;
        if (!living.m_9236_().f_46443_) return;
        if (!ClientNpcEntities.contains(living.m_19879_())) return;

        // Seated actors don't play a walk cycle.
        if (living.m_20159_()) {
            // The amplitude is zero with the same 0.4 factor as the walking path. Cancelling stops
            // vanilla from reintroducing a stride.
            living.f_267362_.m_267566_(0.0f, 0.4f);
            ci.cancel();
            return;
        }

        // Without a recorded velocity, the vanilla walk computation runs.
        if (!ClientActorMotion.hasVelocity(living.m_19879_())) return;

        // Scale the recorded horizontal speed into the walk amplitude, capped at 1.
        float speed = ClientActorMotion.horizontalSpeed(living.m_19879_());
        // For example, a speed of 0.1 gives amplitude 0.4, and any speed of 0.25 or more gives the
        // cap of 1.
        float amplitude = Math.min(speed * 4.0f, 1.0f);
        living.f_267362_.m_267566_(amplitude, 0.4f);
        ci.cancel();
    }

}
