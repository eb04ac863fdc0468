package fr.evvirel.narrativecraft.narrative.character;

import fr.evvirel.narrativecraft.api.narrative.character.ICharacter;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;

import java.io.File;

import net.minecraft.world.entity.EntityType;

/**
 * What the editors read of a character: its kind, body, skin and default eyes.
 */
public interface ICharacterStory extends ICharacter {

    CharacterType getCharacterType();

    EntityType<?> getEntityType();

    EyesConfig getGlobalEyes();

    File getSkinFile();
}
