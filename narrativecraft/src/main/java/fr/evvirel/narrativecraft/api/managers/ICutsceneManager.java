package fr.evvirel.narrativecraft.api.managers;

import fr.evvirel.narrativecraft.api.narrative.cutscene.ICutscene;

import java.util.List;
import java.util.UUID;

/**
 * A scene's cutscenes as add-ons see them.
 */
public interface ICutsceneManager {

    List<? extends ICutscene> getList();

    ICutscene getById(UUID id);

    ICutscene getByName(String name);
}
