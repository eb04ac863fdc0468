package fr.evvirel.narrativecraft.api.editors.cutscene.keyframes;

import fr.evvirel.narrativecraft.api.editors.cutscene.layers.CutsceneLayer;

/**
 * A point on a cutscene layer's timeline. Moving a keyframe changes its tick; the layer that holds
 * it stays.
 */
public abstract class Keyframe {

    protected final CutsceneLayer layer;
    protected int tick;

    protected Keyframe(CutsceneLayer layer, int tick) {
        this.layer = layer;
        this.tick = tick;
    }

    /** The properties panel that edits this keyframe in the cutscene editor. */
    public abstract KeyframeMenu<? extends Keyframe> createMenu();

    public CutsceneLayer getLayer() {
        return layer;
    }

    public int getTick() {
        return tick;
    }

    public void setTick(int tick) {
        this.tick = tick;
    }
}
