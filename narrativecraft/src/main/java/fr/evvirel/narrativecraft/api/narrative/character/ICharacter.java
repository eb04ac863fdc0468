package fr.evvirel.narrativecraft.api.narrative.character;

import java.util.UUID;

/**
 * A character of the story as add-ons see it.
 */
public interface ICharacter {

    UUID getId();

    String getName();
}
