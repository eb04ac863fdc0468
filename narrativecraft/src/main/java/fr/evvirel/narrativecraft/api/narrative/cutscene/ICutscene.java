package fr.evvirel.narrativecraft.api.narrative.cutscene;

import fr.evvirel.narrativecraft.api.narrative.scene.IScene;

import java.util.UUID;

/**
 * A cutscene as add-ons see it: its id, name and the scene it plays in.
 */
public interface ICutscene {

    UUID getId();

    String getName();

    IScene getScene();
}
