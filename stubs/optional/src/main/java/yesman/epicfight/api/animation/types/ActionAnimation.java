package yesman.epicfight.api.animation.types;

import net.minecraft.resources.ResourceLocation;

/* Stand-in for Epic Fight's ActionAnimation: the members the mod calls, in their plainest working form. */
public class ActionAnimation extends StaticAnimation {

    public ActionAnimation(ResourceLocation registryName, float totalTime) {
        super(registryName, totalTime);
    }
}
