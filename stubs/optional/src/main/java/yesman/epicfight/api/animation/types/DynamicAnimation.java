package yesman.epicfight.api.animation.types;

/* Stand-in for Epic Fight's DynamicAnimation: the members the mod calls, in their plainest working form. */
public class DynamicAnimation {
    private final float totalTime;

    public DynamicAnimation(float totalTime) {
        this.totalTime = totalTime;
    }

    public float getTotalTime() {
        return totalTime;
    }
}
