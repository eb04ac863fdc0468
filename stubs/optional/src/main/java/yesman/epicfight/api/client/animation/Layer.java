package yesman.epicfight.api.client.animation;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/* Stand-in for Epic Fight's Layer: the members the mod calls, in their plainest working form. */
public class Layer {
    public final AnimationPlayer animationPlayer = new AnimationPlayer();

    public void playAnimation(AssetAccessor<? extends StaticAnimation> animation, LivingEntityPatch<?> entitypatch, float transitionTime) {
        animationPlayer.setPlayAnimation(animation);
    }

    public enum Priority {
        LOWEST, LOW, MIDDLE, HIGH, HIGHEST
    }
}
