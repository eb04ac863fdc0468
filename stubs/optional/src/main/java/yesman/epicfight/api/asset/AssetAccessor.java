package yesman.epicfight.api.asset;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/* Stand-in for Epic Fight's AssetAccessor: the members the mod calls, in their plainest working form. */
public interface AssetAccessor<O> extends Supplier<O> {

    ResourceLocation registryName();

    default boolean isPresent() {
        return get() != null;
    }
}
