/*
 * Reads the private list of passes held by a PostChain.
 */
package fr.evvirel.narrativecraft.mixin.accessor;

import java.util.List;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PostChain.class)
public interface PostChainAccessor {
    /**
     * The passes of the post-processing chain, in stored order.
     */
    @Accessor("passes")
    List<PostPass> getPasses();
}
