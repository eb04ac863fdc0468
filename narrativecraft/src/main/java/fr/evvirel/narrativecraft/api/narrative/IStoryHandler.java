/*
 * The contract for one running story. start takes a path and may throw any Exception, while
 * choices and stitches steer the story. It tracks character entities, the last character to speak
 * and the interaction UUIDs already seen. isEnded and hasFinishedStory are separate flags, and the
 * second is set explicitly through setFinishedStory.
 */
package fr.evvirel.narrativecraft.api.narrative;

import fr.evvirel.narrativecraft.api.narrative.character.ICharacter;
import fr.evvirel.narrativecraft.api.session.IPlayerSession;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

public interface IStoryHandler {

    void start(String path) throws Exception;

    void stop();

    void onChoiceSelected(int index);

    void onTagsDrained();

    void playStitch(String stitchName);

    IPlayerSession getPlayerSession();

    boolean isEnded();

    Entity getMainCharacterEntity();

    void finish();

    Map<String, Entity> getCharacterEntities();

    String getLastCharacterSpoke();

    Set<UUID> getInteractionIds();

    boolean hasAlreadyInteracted(UUID uuid);

    void addInteractionId(UUID uuid);

    boolean hasFinishedStory();

    void setFinishedStory(boolean finished);

    Entity getEntityFromCharacter(ICharacter character);

    boolean characterInStory(ICharacter character);
}
