/*
 * Sets the game's field-of-view option during cutscene playback from this layer's FovKeyframes. On
 * each call, fovAt scans all the keyframes for the nearest one at or before the tick and the
 * nearest one after it, so the list does not need to be sorted. execute writes the result into the
 * client options.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.layers.fov;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Interpolation;
import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Keyframe;
import fr.evvirel.narrativecraft.api.editors.cutscene.layers.CutsceneLayer;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.FovKeyframe;
import fr.evvirel.narrativecraft.editors.cutscene.layers.CutsceneLayerType;

import net.minecraft.client.Minecraft;

/** Playback layer that sets the field of view, blending linearly between its keyframes. */
public class FovLayer extends CutsceneLayer {

    public FovLayer(CutsceneLayerType layerType) {
        super(layerType);
    }

    @Override
    public String getTypeId() {
        return FovLayerType.ID;
    }

    @Override
    public FovKeyframe createDefaultKeyframe(int tick) {
        // A new keyframe starts at the field of view currently set in the game's options.
        return new FovKeyframe(this, tick, Minecraft.m_91087_().f_91066_.m_231837_().m_231551_());
    }

    /** The field of view at {@code tick}, or -1 without keyframes; the end keyframes hold outside them. */
    public int fovAt(float tick) {
        FovKeyframe from = null;
        FovKeyframe to = null;
        for (Keyframe keyframe : getKeyframes()) {
            if (!(keyframe instanceof FovKeyframe fov)) continue;
            // The strict comparisons mean that when two keyframes share a tick, the one met first
            // in the list wins.
            if (fov.getTick() <= tick && (from == null || fov.getTick() > from.getTick())) from = fov;
            if (fov.getTick() > tick && (to == null || fov.getTick() < to.getTick())) to = fov;
        }
        if (from == null) return to == null ? -1 : to.getFov();
        if (to == null) return from.getFov();
        // The divisor is always positive because to's tick is greater than tick, which is at least
        // from's tick. For example, from = (10, 70) and to = (20, 90) at tick 15 give t = 0.5, so
        // the result is 80.
        double t = (tick - from.getTick()) / (double) (to.getTick() - from.getTick());
        return (int) Math.round(Interpolation.lerp(from.getFov(), to.getFov(), t));
    }

    @Override
    public boolean execute(float tick) {
        int fov = fovAt(tick);
        // With no keyframes the option is left alone and false is returned.
        if (fov < 0) return false;
        Minecraft.m_91087_().f_91066_.m_231837_().m_231514_(fov);
        return true;
    }
}
