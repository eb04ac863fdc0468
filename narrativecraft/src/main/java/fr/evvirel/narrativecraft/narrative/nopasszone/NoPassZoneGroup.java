/*
 * A scene's named list of no pass zones. Callers edit that list directly through getZones, and the
 * deserializer clears and refills it in place. toPayload sends the name and description with the
 * ids of the scene and its chapter.
 */
package fr.evvirel.narrativecraft.narrative.nopasszone;

import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.scene.Scene;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A named set of no pass zones of a scene, started and stopped together from the story.
 */
public class NoPassZoneGroup extends NarrativeEntry<NoPassZonePayload> {

    private final Scene scene;
    private final List<NoPassZone> zones = new ArrayList<>();

    public NoPassZoneGroup(UUID id, String name, String description, Scene scene) {
        super(id, name, description);
        this.scene = scene;
    }

    public Scene getScene() {
        return scene;
    }

    /**
     * Returns the live list, not a copy, so changes apply to the group itself.
     */
    public List<NoPassZone> getZones() {
        return zones;
    }

    @Override
    public NoPassZonePayload toPayload() {
        return new NoPassZonePayload(name, description, scene.getChapter().getId(), scene.getId());
    }
}
