/*
 * Forces shouldShowName to return false for every entity while a client cutscene is running, so no
 * name tags are drawn. Outside a cutscene the method runs unchanged.
 */
package fr.evvirel.narrativecraft.mixin;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneState;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityRenderer.class)
public class EntityRendererNameTagMixin {
    @Inject(method = "shouldShowName", at = @At("HEAD"), cancellable = true)
    private void narrativecraft$hideNamesInCutscene(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (ClientCutsceneState.inCutscene()) {
            // Setting the return value at HEAD on a cancellable callback skips the vanilla checks
            // entirely.
            cir.setReturnValue(false);
        }
    }
}
