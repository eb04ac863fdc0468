/*
 * Reads three private fields of a ModelPart: its initial pose, its named child parts and its
 * cubes.
 */
package fr.evvirel.narrativecraft.mixin.accessor;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ModelPart.class)
public interface ModelPartAccessor {

    /**
     * The pose the part was built with.
     */
    @Accessor("initialPose")
    PartPose narrativecraft$getInitialPose();

    /**
     * Child parts keyed by name. Walking this map recursively reaches every part of a model tree.
     */
    @Accessor("children")
    Map<String, ModelPart> narrativecraft$getChildren();

    /**
     * The cubes that make up this part's own geometry.
     */
    @Accessor("cubes")
    List<ModelPart.Cube> narrativecraft$getCubes();
}
