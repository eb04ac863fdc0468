/*
 * Records the target position of every lerpTo call on client-side NPC entities into
 * ClientActorMotion, stamped with the level's m_46467_() value.
 */
package fr.evvirel.narrativecraft.mixin;

import fr.evvirel.narrativecraft.client.editors.cutscene.animation.ClientActorMotion;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientNpcEntities;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public class LivingEntityLerpMixin {

    @Inject(method = "lerpTo", at = @At("HEAD"))
    private void narrativecraft$sampleServerPosition(
            double x, double y, double z, float yRot, float xRot, int steps,
            boolean teleport,
            CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Levels without f_46443_ set are ignored.
        if (!self.m_9236_().f_46443_) return;
        if (!ClientNpcEntities.contains(self.m_19879_())) return;
        // The sample is taken at HEAD, before vanilla applies the lerp.
        ClientActorMotion.record(self.m_19879_(), x, y, z, self.m_9236_().m_46467_());
    }
}
