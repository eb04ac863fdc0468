/*
 * Takes over left clicks on a multi-line edit box. When m_239606_ accepts the click point, the
 * shadowed m_239275_ gets the click coordinates and mouseClicked returns true at once, skipping
 * the vanilla handling; other buttons or points fall through to vanilla.
 */
package fr.evvirel.narrativecraft.mixin;

import net.minecraft.client.gui.components.AbstractScrollWidget;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiLineEditBox.class)
public abstract class MultiLineEditBoxMixin extends AbstractScrollWidget {

    /**
     * Never runs, since Mixin does not merge constructors into the target; it only lets the class
     * extend AbstractScrollWidget and compile.
     */
    private MultiLineEditBoxMixin() {
        super(0, 0, 0, 0, Component.m_237119_());
    }

    @Shadow
    private void m_239275_(double pMouseX, double pMouseY) {
        throw new AssertionError();
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void narrativecraft$seekCursorOnClick(double pMouseX, double pMouseY, int pButton,
            CallbackInfoReturnable<Boolean> cir) {
        if (pButton == GLFW.GLFW_MOUSE_BUTTON_LEFT && m_239606_(pMouseX, pMouseY)) {
            m_239275_(pMouseX, pMouseY);
            cir.setReturnValue(true);
        }
    }
}
