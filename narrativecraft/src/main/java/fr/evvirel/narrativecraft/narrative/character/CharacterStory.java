/*
 * Describes one story character: a fixed kind, a skin model, whether it can be picked as a main
 * character, and its default eyes, on top of the shared name and description. Its file name is
 * derived from its name, and its skin file sits in the folder of its entry file. toPayload sends
 * the main-character flag inside a CharacterPayload.
 */
package fr.evvirel.narrativecraft.narrative.character;

import fr.evvirel.narrativecraft.compat.PlayerSkin;
import fr.evvirel.narrativecraft.files.NarrativeCraftFileRegistry;
import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryPayload;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;

import java.io.File;
import java.util.UUID;

import net.minecraft.world.entity.EntityType;

/**
 * A character of the story, played by a player-shaped body with its own skin.
 */
public class CharacterStory extends NarrativeEntry<NarrativeEntryPayload> implements ICharacterStory {

    /** Whether a party member may pick this character to play. */
    public record MainCharacterAttribute(boolean isMainCharacter) {}

    private final CharacterType characterType;
    private PlayerSkin.Model modelType;
    /**
     * Set from the constructor's flag and replaced whole, as the record cannot change; toPayload
     * reads it, so it must not be set to null.
     */
    private MainCharacterAttribute mainCharacterAttribute;
    private EyesConfig globalEyes = EyesConfig.DISABLED;

    public CharacterStory(UUID id, String name, String description, CharacterType characterType,
                          PlayerSkin.Model modelType, boolean mainCharacter) {
        super(id, name, description);
        this.characterType = characterType;
        this.modelType = modelType;
        this.mainCharacterAttribute = new MainCharacterAttribute(mainCharacter);
    }

    @Override
    public CharacterType getCharacterType() {
        return characterType;
    }

    /** Characters are player bodies. */
    @Override
    public EntityType<?> getEntityType() {
        return EntityType.f_20532_;
    }

    public PlayerSkin.Model getModelType() {
        return modelType;
    }

    public void setModelType(PlayerSkin.Model modelType) {
        this.modelType = modelType;
    }

    public MainCharacterAttribute getMainCharacterAttribute() {
        return mainCharacterAttribute;
    }

    public void setMainCharacterAttribute(MainCharacterAttribute mainCharacterAttribute) {
        this.mainCharacterAttribute = mainCharacterAttribute;
    }

    @Override
    public EyesConfig getGlobalEyes() {
        return globalEyes;
    }

    public void setGlobalEyes(EyesConfig globalEyes) {
        this.globalEyes = globalEyes;
    }

    /** The skin image beside the character's file. */
    @Override
    public File getSkinFile() {
        // Worked out again on each call from the registry's entry file for this character, so the
        // path follows wherever that file is.
        return new File(NarrativeCraftFileRegistry.getInstance().entryFile(this).getParentFile(), "skin.png");
    }

    @Override
    public String toFileName() {
        // Trims, swaps each space for an underscore and lowercases: "Old Sailor " gives
        // "old_sailor". Two names that differ only in case, or in spaces against underscores, give
        // the same file name.
        return name.trim().replace(" ", "_").toLowerCase();
    }

    @Override
    public NarrativeEntryPayload toPayload() {
        // Builds the CharacterPayload subclass so the flag travels with the name and description;
        // NarrativeEntryPayload is only the declared type.
        return new CharacterPayload(name, description, mainCharacterAttribute.isMainCharacter());
    }
}
