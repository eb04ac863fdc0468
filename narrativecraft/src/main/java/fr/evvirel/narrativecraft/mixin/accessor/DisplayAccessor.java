/*
 * Exposes the private setTransformation method of Minecraft's Display entity through a Mixin
 * invoker, so other code can set a display's transformation.
 */
package fr.evvirel.narrativecraft.mixin.accessor;

import com.mojang.math.Transformation;

import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Display.class)
public interface DisplayAccessor {

    @Invoker("setTransformation")
    void narrativecraft$setTransformation(Transformation transformation);
}
