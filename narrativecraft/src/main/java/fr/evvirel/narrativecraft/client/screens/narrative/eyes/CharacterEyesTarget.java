/*
 * Targets a character's own eyes config, with no cutscene or placement override. Reads come from
 * ClientCharacterEyesStore, while apply and saveSkin only send packets to the server, so nothing
 * local is changed here. The "npc" or "character" type carried by both packets is fixed once, when
 * the target is built.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.eyes;

import fr.evvirel.narrativecraft.client.editors.eyes.ClientCharacterEyesStore;
import fr.evvirel.narrativecraft.narrative.character.CharacterType;
import fr.evvirel.narrativecraft.narrative.character.ICharacterStory;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;
import fr.evvirel.narrativecraft.network.C2SImportCharacterSkin;
import fr.evvirel.narrativecraft.network.eyes.C2SSetCharacterEyes;
import fr.evvirel.narrativecraft.platform.Services;

import java.io.File;

public class CharacterEyesTarget implements EyesEditScreen.EyesTarget {

    private final ICharacterStory character;
    private final String editorType;

    public CharacterEyesTarget(ICharacterStory character) {
        this.character = character;
        this.editorType = character.getCharacterType() == CharacterType.NPC ? "npc" : "character";
    }

    @Override
    public String displayName() {
        return character.getName();
    }

    @Override
    public String textureKey() {
        return character.getId().toString();
    }

    @Override
    public EyesConfig getConfig() {
        return ClientCharacterEyesStore.resolve(character);
    }

    @Override
    public void apply(EyesConfig config) {
        // The config travels as a JSON string together with the editor type and the character id.
        Services.PACKET.sendToServer(new C2SSetCharacterEyes(editorType, character.getId().toString(), config.toJson().toString()));
    }

    @Override
    public File skinFile() {
        return EyesTargetSkin.resolve(character);
    }

    @Override
    public void saveSkin(byte[] bytes) {
        Services.PACKET.sendToServer(new C2SImportCharacterSkin(editorType, character.getId().toString(), bytes));
    }
}
