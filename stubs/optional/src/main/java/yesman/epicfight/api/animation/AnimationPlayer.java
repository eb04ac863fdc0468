package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

/* Stand-in for Epic Fight's AnimationPlayer: the members the mod calls, in their plainest working form. */
public class AnimationPlayer {
    private AssetAccessor<? extends DynamicAnimation> animation;
    private float prevElapsedTime;
    private float elapsedTime;

    public AssetAccessor<? extends DynamicAnimation> getAnimation() {
        return animation;
    }

    public void setPlayAnimation(AssetAccessor<? extends DynamicAnimation> animation) {
        this.animation = animation;
        setElapsedTime(0f, 0f);
    }

    public float getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(float prevElapsedTime, float elapsedTime) {
        this.prevElapsedTime = prevElapsedTime;
        this.elapsedTime = elapsedTime;
    }

    public boolean isEmpty() {
        return animation == null;
    }

    /** One tick: 0.05 s on; a finished animation leaves the player empty. */
    public void tick() {
        if (animation == null) return;
        setElapsedTime(elapsedTime, elapsedTime + 0.05f);
        if (elapsedTime >= animation.get().getTotalTime()) animation = null;
    }
}
