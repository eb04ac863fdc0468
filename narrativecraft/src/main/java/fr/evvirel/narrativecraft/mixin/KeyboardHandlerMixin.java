/*
 * Cancels key events for F1, and for any key that matches the f_92103_ binding, while the player
 * session is in a story or a cutscene is running. Only events from the main window are considered.
 */
package fr.evvirel.narrativecraft.mixin;

import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneState;
import fr.evvirel.narrativecraft.client.session.ClientPlayerSession;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Blocks debug shortcuts while in a story or a cutscene. */
@Mixin(KeyboardHandler.class)
public class KeyboardHandlerMixin {

    @Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
    private void narrativecraft$blockDebugKeysInStory(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        Minecraft mc = Minecraft.m_91087_();
        if (window != mc.m_91268_().m_85439_()) return;
        ClientPlayerSession playerSession = ClientNarrativeCraftMod.getInstance().getPlayerSession();
        // Because && binds tighter than ||, a cutscene blocks the keys even when there is no
        // session.
        boolean blockHidden = playerSession != null && playerSession.isInStory() || ClientCutsceneState.inCutscene();
        if (!blockHidden) return;
        // The action is not checked, so presses, repeats and releases of these keys are all
        // dropped.
        if (key == GLFW.GLFW_KEY_F1 || mc.f_91066_.f_92103_.m_90832_(key, scancode)) {
            ci.cancel();
        }
    }
}
