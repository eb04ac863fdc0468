/*
 * A track that exposes one keyframed BoneTransform, with lookup, put and remove by tick, and
 * sampling at fractional ticks.
 */
package fr.evvirel.narrativecraft.narrative.cutscene.animation;

public interface ITransformTrack {

    String transformLabel();

    BoneKeyframe getTransformKeyframeAt(int tick);

    void putTransformKeyframe(BoneKeyframe keyframe);

    void removeTransformKeyframeAt(int tick);

    BoneTransform sampleTransformAt(float tick);
}
