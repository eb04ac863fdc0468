package fr.evvirel.narrativecraft.narrative.character;

/**
 * A story character, or an NPC that lives in one scene.
 */
public enum CharacterType {
    CHARACTER,
    NPC
}
