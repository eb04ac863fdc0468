package fr.evvirel.narrativecraft.managers;

import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.character.CharacterStory;

/**
 * The story's characters.
 */
public class CharacterManager extends NarrativeManager<CharacterStory> {

    /** The first character marked as a main character, or null. */
    public CharacterStory getMainCharacter() {
        for (CharacterStory character : entries) {
            if (character.getMainCharacterAttribute().isMainCharacter()) return character;
        }
        return null;
    }
}
