package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

/* Stand-in for Epic Fight's Animator: the members the mod calls, in their plainest working form. */
public abstract class Animator {

    public abstract void playAnimation(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier);
}
