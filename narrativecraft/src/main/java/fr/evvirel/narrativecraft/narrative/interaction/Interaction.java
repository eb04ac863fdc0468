package fr.evvirel.narrativecraft.narrative.interaction;

import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryPayload;
import fr.evvirel.narrativecraft.narrative.scene.Scene;

import java.util.UUID;

/**
 * Places of a scene a player can interact with, each with its icon; the interaction editor keeps them as its
 * data JSON.
 */
public class Interaction extends NarrativeEntry<NarrativeEntryPayload> {

    private final Scene scene;
    private String dataJson = "[]";

    public Interaction(UUID id, String name, String description, Scene scene) {
        super(id, name, description);
        this.scene = scene;
    }

    public Scene getScene() {
        return scene;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    @Override
    public NarrativeEntryPayload toPayload() {
        return new NarrativeEntryPayload(name, description);
    }
}
