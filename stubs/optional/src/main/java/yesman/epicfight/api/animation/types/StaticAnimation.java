package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.asset.AssetAccessor;

import net.minecraft.resources.ResourceLocation;

/* Stand-in for Epic Fight's StaticAnimation: the members the mod calls, in their plainest working form. */
public class StaticAnimation extends DynamicAnimation implements AssetAccessor<StaticAnimation> {
    private final ResourceLocation registryName;

    /** Registers the animation under its name. */
    public StaticAnimation(ResourceLocation registryName, float totalTime) {
        super(totalTime);
        this.registryName = registryName;
        AnimationManager.register(this);
    }

    @Override
    public StaticAnimation get() {
        return this;
    }

    @Override
    public ResourceLocation registryName() {
        return registryName;
    }
}
