package yesman.epicfight.api.client.animation;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

import java.util.EnumMap;
import java.util.Map;

/* Stand-in for Epic Fight's ClientAnimator: the members the mod calls, in their plainest working form. */
public class ClientAnimator extends Animator {
    public final Layer baseLayer = new Layer();
    private final Map<Layer.Priority, Layer> compositeLayers = new EnumMap<>(Layer.Priority.class);
    private final LivingEntityPatch<?> entitypatch;

    public ClientAnimator(LivingEntityPatch<?> entitypatch) {
        this.entitypatch = entitypatch;
        for (Layer.Priority priority : Layer.Priority.values()) compositeLayers.put(priority, new Layer());
    }

    public Layer getCompositeLayer(Layer.Priority priority) {
        return compositeLayers.get(priority);
    }

    /** Actions play over everything on the highest layer; other animations on the base layer. */
    @Override
    public void playAnimation(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        Layer layer = animation.get() instanceof ActionAnimation ? getCompositeLayer(Layer.Priority.HIGHEST) : baseLayer;
        layer.playAnimation(animation, entitypatch, transitionTimeModifier);
    }
}
