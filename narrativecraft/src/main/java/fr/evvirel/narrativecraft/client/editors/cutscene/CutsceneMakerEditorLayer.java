package fr.evvirel.narrativecraft.client.editors.cutscene;

import fr.evvirel.narrativecraft.api.editors.cutscene.layers.CutsceneLayer;

/** One row of the cutscene editor's timeline: a keyframe layer of the cutscene. */
public class CutsceneMakerEditorLayer {

    private final CutsceneLayer layer;

    public CutsceneMakerEditorLayer(CutsceneLayer layer) {
        this.layer = layer;
    }

    public CutsceneLayer getLayer() {
        return layer;
    }
}
