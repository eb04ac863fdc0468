package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

/* Stand-in for PlayerAnimator's IAnimation: the members the mod calls, in their plainest working form. */
public interface IAnimation {

    boolean isActive();

    /** The part's transform, given what the layers below made of it. */
    Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0);

    void setupAnim(float tickDelta);
}
