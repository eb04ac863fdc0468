package fr.evvirel.narrativecraft.narrative.cameraangle;

import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryPayload;
import fr.evvirel.narrativecraft.narrative.scene.Scene;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A set of camera views of a scene, with the characters placed in front of them. The main screen is a camera angle
 * of no scene.
 */
public class CameraAngle extends NarrativeEntry<NarrativeEntryPayload> {

    private final Scene scene;
    private final List<CameraView> cameras = new ArrayList<>();
    private final List<CharacterPlacement> characterPlacements = new ArrayList<>();
    private final List<TemplateReference> templateReferences = new ArrayList<>();

    public CameraAngle(UUID id, String name, String description, Scene scene) {
        super(id, name, description);
        this.scene = scene;
    }

    public Scene getScene() {
        return scene;
    }

    public List<CameraView> getCameras() {
        return cameras;
    }

    public List<CharacterPlacement> getCharacterPlacements() {
        return characterPlacements;
    }

    public List<TemplateReference> getTemplateReferences() {
        return templateReferences;
    }

    @Override
    public NarrativeEntryPayload toPayload() {
        return new NarrativeEntryPayload(name, description);
    }
}
