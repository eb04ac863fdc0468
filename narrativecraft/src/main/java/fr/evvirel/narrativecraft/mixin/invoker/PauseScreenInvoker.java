/*
 * Mixin interface that lets other code call PauseScreen's disconnect handler by casting the screen
 * to it.
 */
package fr.evvirel.narrativecraft.mixin.invoker;

import net.minecraft.client.gui.screens.PauseScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(PauseScreen.class)
public interface PauseScreenInvoker {

    /**
     * Mixin drops the "call" prefix, so this targets onDisconnect.
     */
    @Invoker
    void callOnDisconnect();
}
