package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/* Stand-in for Epic Fight's AnimationManager: the members the mod calls, in their plainest working form. */
public class AnimationManager {
    private static final Map<ResourceLocation, StaticAnimation> ANIMATIONS = new ConcurrentHashMap<>();

    public static void register(StaticAnimation animation) {
        ANIMATIONS.put(animation.registryName(), animation);
    }

    public static AssetAccessor<? extends StaticAnimation> byKey(ResourceLocation name) {
        return ANIMATIONS.get(name);
    }
}
