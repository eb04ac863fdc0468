/*
 * Targets one character's eyes inside the cutscene being edited. The cutscene holds a
 * per-character entry: when that entry is enabled it is shown, otherwise the character-wide config
 * from ClientCharacterEyesStore is shown, and apply always writes into the cutscene. It also
 * supports keyframes, forwarding keyframe edits, the playhead and seeks to the editor, keyed by
 * the character id.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.eyes;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.eyes.ClientCharacterEyesStore;
import fr.evvirel.narrativecraft.narrative.character.CharacterType;
import fr.evvirel.narrativecraft.narrative.character.ICharacterStory;
import fr.evvirel.narrativecraft.narrative.eyes.CutsceneEyeTrack;
import fr.evvirel.narrativecraft.narrative.eyes.EyeKeyframe;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;
import fr.evvirel.narrativecraft.network.C2SImportCharacterSkin;
import fr.evvirel.narrativecraft.platform.Services;

import java.io.File;

public class CutsceneEyesTarget implements EyesEditScreen.EyesTarget {

    private final ClientCutsceneMakerEditorMaker editor;
    private final ICharacterStory character;

    public CutsceneEyesTarget(ClientCutsceneMakerEditorMaker editor, ICharacterStory character) {
        this.editor = editor;
        this.character = character;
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
        EyesConfig local = editor.getCutscene().getEyes(character.getId());
        // A disabled local entry falls back to the shared character config, so the screen starts
        // from the shared settings until this cutscene has its own enabled entry.
        return local.isEnabled() ? local : ClientCharacterEyesStore.resolve(character);
    }

    @Override
    public void apply(EyesConfig config) {
        // Stored in the cutscene under the character id before pushEyes is called with that id.
        editor.getCutscene().setEyes(character.getId(), config);
        editor.pushEyes(character.getId());
    }

    @Override
    public File skinFile() {
        return EyesTargetSkin.resolve(character);
    }

    @Override
    public boolean supportsKeyframes() {
        return true;
    }

    @Override
    public void recordKeyframe(String easing) {
        // The easing name is passed through unchanged; the editor decides which tick it lands on.
        editor.recordEyeKeyframe(character.getId(), easing);
    }

    @Override
    public void removeKeyframe() {
        editor.removeEyeKeyframe(character.getId());
    }

    @Override
    public void clearKeyframes() {
        editor.clearEyeKeyframes(character.getId());
    }

    @Override
    public int currentTick() {
        return editor.getCurrentFrameTick();
    }

    @Override
    public int totalTicks() {
        return editor.getTotalTick();
    }

    @Override
    public void seek(int tick) {
        editor.seekToFrame(tick);
    }

    @Override
    public int[] keyframeTicks() {
        // Only this character's track: the editor's shared list holds the ticks of every character.
        CutsceneEyeTrack track = editor.getCutscene().getEyeTrack(character.getId(), false);
        // When no track is returned, an empty array means no markers; otherwise there is one tick
        // per keyframe, in the track's list order.
        return track == null ? new int[0] : track.getKeyframes().stream().mapToInt(EyeKeyframe::tick).toArray();
    }

    @Override
    public void saveSkin(byte[] bytes) {
        // Same npc and character split as the other targets, worked out on each call.
        String editorType = character.getCharacterType() == CharacterType.NPC ? "npc" : "character";
        Services.PACKET.sendToServer(new C2SImportCharacterSkin(editorType, character.getId().toString(), bytes));
    }
}
