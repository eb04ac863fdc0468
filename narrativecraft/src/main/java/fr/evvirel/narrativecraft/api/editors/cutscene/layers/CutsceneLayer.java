package fr.evvirel.narrativecraft.api.editors.cutscene.layers;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Keyframe;
import fr.evvirel.narrativecraft.editors.cutscene.layers.CutsceneLayerType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A timeline row of one layer type holding its keyframes. Subclasses play the keyframes in
 * execute and say what a new keyframe looks like.
 */
public abstract class CutsceneLayer implements ICutsceneLayer {

    protected final CutsceneLayerType layerType;
    private final List<Keyframe> keyframes = new ArrayList<>();

    protected CutsceneLayer(CutsceneLayerType layerType) {
        this.layerType = layerType;
    }

    public abstract Keyframe createDefaultKeyframe(int tick);

    @Override
    public CutsceneLayerType getType() {
        return layerType;
    }

    public List<Keyframe> getKeyframes() {
        return keyframes;
    }

    /** Keeps the list in tick order; a keyframe on a taken tick replaces the one there. */
    public void addKeyframe(Keyframe keyframe) {
        keyframes.removeIf(k -> k.getTick() == keyframe.getTick());
        keyframes.add(keyframe);
        keyframes.sort(Comparator.comparingInt(Keyframe::getTick));
    }

    public void removeKeyframe(Keyframe keyframe) {
        keyframes.remove(keyframe);
    }

    /** Moves a keyframe to another tick, replacing any keyframe already there. */
    public void moveKeyframe(Keyframe keyframe, int tick) {
        keyframes.remove(keyframe);
        keyframe.setTick(Math.max(0, tick));
        addKeyframe(keyframe);
    }

    public Keyframe getKeyframeAt(int tick) {
        for (Keyframe keyframe : keyframes) {
            if (keyframe.getTick() == tick) return keyframe;
        }
        return null;
    }
}
