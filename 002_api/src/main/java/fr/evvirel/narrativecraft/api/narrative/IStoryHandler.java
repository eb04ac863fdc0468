/*
 * Declares how a named story runs for a player session: starting and stopping it, reacting to
 * choices and drained tags, playing stitches, and tracking character entities, handled
 * interactions and whether the story finished.
 */
package fr.evvirel.narrativecraft.api.narrative;

import fr.evvirel.narrativecraft.api.session.IPlayerSession;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

public interface IStoryHandler {
    /**
     * Declared to throw Exception, so callers must handle a failed start.
     */
    public void start(String storyName) throws Exception;

    public void stop();

    public void onChoiceSelected(int choiceIndex);

    void onTagsDrained();

    void playStitch(String stitchName);

    IPlayerSession getPlayerSession();

    boolean isEnded();

    Entity getMainCharacterEntity();

    void finish();

    Map<String, Entity> getCharacterEntities();

    String getLastCharacterSpoke();

    Set<UUID> getInteractionIds();

    boolean hasAlreadyInteracted(UUID interactionId);

    void addInteractionId(UUID interactionId);

    boolean hasFinishedStory();

    void setFinishedStory(boolean finishedStory);
}
