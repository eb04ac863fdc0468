/*
 * Adapts one character placement in a camera-angle editor to EyesTarget. The texture key is the
 * placement id rather than the character id, so two placements of the same character stay apart.
 * Edits are stored on the placement and handed to the editor through pushEyes, while the skin is
 * read from and sent for the placed character.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.eyes;

import fr.evvirel.narrativecraft.client.editors.cameraangle.ClientCameraAngleMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.eyes.ClientCharacterEyesStore;
import fr.evvirel.narrativecraft.narrative.cameraangle.CharacterPlacement;
import fr.evvirel.narrativecraft.narrative.character.CharacterType;
import fr.evvirel.narrativecraft.narrative.character.ICharacterStory;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;
import fr.evvirel.narrativecraft.network.C2SImportCharacterSkin;
import fr.evvirel.narrativecraft.platform.Services;

import java.io.File;

public class CameraAngleEyesTarget implements EyesEditScreen.EyesTarget {

    private final ClientCameraAngleMakerEditorMaker editor;
    private final CharacterPlacement placement;

    public CameraAngleEyesTarget(ClientCameraAngleMakerEditorMaker editor, CharacterPlacement placement) {
        this.editor = editor;
        this.placement = placement;
    }

    @Override
    public String displayName() {
        return placement.getCharacterStory().getName();
    }

    @Override
    public String textureKey() {
        return placement.getId().toString();
    }

    @Override
    public EyesConfig getConfig() {
        // The placement's own eyes win only when enabled. Otherwise the character's resolved
        // config is shown, and the disabled placement config is returned only when the placement
        // has no character.
        if (placement.getEyes().isEnabled()) return placement.getEyes();
        if (placement.getCharacterStory() != null) {
            return ClientCharacterEyesStore.resolve(placement.getCharacterStory());
        }
        return placement.getEyes();
    }

    @Override
    public void apply(EyesConfig config) {
        placement.setEyes(config);
        // The config is stored on the placement before pushEyes receives that placement.
        editor.pushEyes(placement);
    }

    @Override
    public File skinFile() {
        return EyesTargetSkin.resolve(placement.getCharacterStory());
    }

    @Override
    public void saveSkin(byte[] bytes) {
        ICharacterStory character = placement.getCharacterStory();
        // NPCs are sent as "npc" and every other type as "character".
        String editorType = character.getCharacterType() == CharacterType.NPC ? "npc" : "character";
        Services.PACKET.sendToServer(new C2SImportCharacterSkin(editorType, character.getId().toString(), bytes));
    }
}
