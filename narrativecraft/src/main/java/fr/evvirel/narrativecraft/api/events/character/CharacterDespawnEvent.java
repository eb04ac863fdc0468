/*
 * Immutable event record pairing a character story with the scene it is despawned from.
 */
package fr.evvirel.narrativecraft.api.events.character;

import fr.evvirel.narrativecraft.api.events.Event;
import fr.evvirel.narrativecraft.narrative.character.ICharacterStory;
import fr.evvirel.narrativecraft.api.narrative.scene.IScene;

public record CharacterDespawnEvent(ICharacterStory character, IScene scene) implements Event {}
