/*
 * Gives code outside LivingEntityRenderer access to its render layers, either by adding one
 * through the renderer's own addLayer or by reading the layer list.
 */
package fr.evvirel.narrativecraft.mixin.accessor;

import java.util.List;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(LivingEntityRenderer.class)
public interface LivingEntityRendererInvoker {

    /**
     * Passes back whatever boolean the renderer's addLayer returns.
     */
    @Invoker("addLayer")
    boolean narrativecraft$addLayer(RenderLayer layer);

    /**
     * Mixin accessors return the field's value, so this is the renderer's own list object.
     */
    @Accessor("layers")
    List<RenderLayer> narrativecraft$getLayers();
}
