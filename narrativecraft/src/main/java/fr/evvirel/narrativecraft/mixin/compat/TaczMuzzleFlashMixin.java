/*
 * Before vanilla ItemInHandLayer draws an item in an entity's hand, tells GunClientBridge which
 * entity's hand render is starting. The layer's own drawing then proceeds unchanged.
 */
package fr.evvirel.narrativecraft.mixin.compat;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.evvirel.narrativecraft.client.compat.gun.GunClientBridge;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public class TaczMuzzleFlashMixin {

    /**
     * The injection is not cancellable, so renderArmWithItem always runs in full after the hook.
     * require = 0 lets a failed match pass silently.
     */
    @Inject(method = "renderArmWithItem", at = @At("HEAD"), require = 0)
    private void narrativecraft$actorMuzzleFlash(LivingEntity entity,
                                                 ItemStack stack,
                                                 ItemDisplayContext displayContext,
                                                 HumanoidArm arm,
                                                 PoseStack poseStack,
                                                 MultiBufferSource buffer,
                                                 int packedLight,
                                                 CallbackInfo ci) {
        // Called once for each renderArmWithItem call, so once for each arm that the layer
        // renders.
        GunClientBridge.beginHandRender(entity);
    }
}
