/*
 * Turns each packet from the server into client state. It starts and stops the client editors,
 * feeds the open cutscene, camera angle, interaction and no pass zone editors their data, fills
 * the client stores for poses, eyes, skins and icons, and drives the story, dialog and party
 * screens. Editors are opened through startEditor, which first runs stopEditors, so a new editor
 * replaces the last one. The camera angle editor is held both as the session's editor and in a
 * separate slot, and stopEditors clears both. The cutscene dialog overlay lives in static fields
 * that cutsceneDialogShow sets and renderCutsceneDialog reads every frame.
 */
package fr.evvirel.narrativecraft.network.handlers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.api.inkAction.InkAction;
import fr.evvirel.narrativecraft.api.inkAction.syntax.ParsedCommand;
import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.compat.epicfight.ClientEpicFightStore;
import fr.evvirel.narrativecraft.client.compat.epicfight.EpicFightBridge;
import fr.evvirel.narrativecraft.client.compat.playeranim.ClientPlayerAnimStore;
import fr.evvirel.narrativecraft.client.editors.cameraangle.ClientCameraAngleMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.cutscene.animation.ClientLimbPoseStore;
import fr.evvirel.narrativecraft.client.editors.cutscene.audio.CutsceneAudioPlayer;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientCutsceneTargets;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientEntityTransformStore;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientNpcEntities;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.GizmoMath;
import fr.evvirel.narrativecraft.client.editors.eyes.ClientCharacterEyesStore;
import fr.evvirel.narrativecraft.client.editors.eyes.ClientEyePresetStore;
import fr.evvirel.narrativecraft.client.editors.eyes.ClientEyesStore;
import fr.evvirel.narrativecraft.client.editors.widgets.DialogFieldSet;
import fr.evvirel.narrativecraft.client.editors.eyes.CustomEyeTextures;
import fr.evvirel.narrativecraft.client.editors.interaction.ClientInteractionIcons;
import fr.evvirel.narrativecraft.client.editors.interaction.ClientInteractionMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.nopasszone.ClientNoPassZoneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.narrative.dialog.DialogLetterSound;
import fr.evvirel.narrativecraft.client.screens.ClearScreen;
import fr.evvirel.narrativecraft.client.screens.NarrativeEntryListScreen;
import fr.evvirel.narrativecraft.client.screens.ink.InkEditorScreen;
import fr.evvirel.narrativecraft.client.screens.mainScreen.MainScreen;
import fr.evvirel.narrativecraft.client.screens.mainScreen.MainScreenLayoutEditorScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.character.CharacterEquipmentScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.interaction.InteractionIconPickerScreen;
import fr.evvirel.narrativecraft.client.screens.party.LobbyEyes;
import fr.evvirel.narrativecraft.client.screens.party.PartyLobbyScreen;
import fr.evvirel.narrativecraft.client.screens.story.CutsceneChoiceScreen;
import fr.evvirel.narrativecraft.client.screens.story.StoryScreen;
import fr.evvirel.narrativecraft.client.session.ClientPlayerSession;
import fr.evvirel.narrativecraft.client.settings.NarrativeClientSettings;
import fr.evvirel.narrativecraft.client.skin.ClientSkinCache;
import fr.evvirel.narrativecraft.compat.epicfight.EpicFightAnimState;
import fr.evvirel.narrativecraft.compat.playeranim.PlayerAnimPose;
import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;
import fr.evvirel.narrativecraft.dialog.DialogData;
import fr.evvirel.narrativecraft.dialog.DialogDataIO;
import fr.evvirel.narrativecraft.dialog.DialogSoundConfig;
import fr.evvirel.narrativecraft.editors.EditorMaker;
import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngle;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngleSerializer;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraView;
import fr.evvirel.narrativecraft.narrative.chapter.Chapter;
import fr.evvirel.narrativecraft.narrative.character.CharacterEquipment;
import fr.evvirel.narrativecraft.narrative.character.CharacterStory;
import fr.evvirel.narrativecraft.narrative.character.CharacterType;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneDialog;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.LimbPoseSnapshot;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;
import fr.evvirel.narrativecraft.narrative.eyes.EyesSnapshot;
import fr.evvirel.narrativecraft.narrative.interaction.Interaction;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneGroup;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.network.BiStopEditorMaker;
import fr.evvirel.narrativecraft.network.BiSyncNarrativeEntryPacket;
import fr.evvirel.narrativecraft.network.C2SSetCharacterEquipment;
import fr.evvirel.narrativecraft.network.S2CCharacterEquipmentData;
import fr.evvirel.narrativecraft.network.S2CCharacterSkin;
import fr.evvirel.narrativecraft.network.S2CClearLoadedSkins;
import fr.evvirel.narrativecraft.network.S2CPlayerSession;
import fr.evvirel.narrativecraft.network.S2CRenderSaveIcon;
import fr.evvirel.narrativecraft.network.S2CToastMessage;
import fr.evvirel.narrativecraft.network.cameraangle.BiCameraAngleEnter;
import fr.evvirel.narrativecraft.network.cameraangle.S2CCameraAngleCharacterCaptured;
import fr.evvirel.narrativecraft.network.cameraangle.S2CCameraAngleEditorData;
import fr.evvirel.narrativecraft.network.cameraangle.S2CCameraAnglePlacementEntitySpawned;
import fr.evvirel.narrativecraft.network.cameraangle.S2CEnterCameraView;
import fr.evvirel.narrativecraft.network.cutscene.BiCutsceneEnter;
import fr.evvirel.narrativecraft.network.cutscene.BiCutscenePlayHeadPacket;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneChunkWaitDone;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneAudioData;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneChoices;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneChoicesClose;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneClips;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneDialogHide;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneDialogShow;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneEditorData;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneEntityTransforms;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneExtraTracks;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneLimbPose;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneMarkers;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutscenePlaybackState;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneSeek;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneWaitChunks;
import fr.evvirel.narrativecraft.network.cutscene.S2CNpcEntityMap;
import fr.evvirel.narrativecraft.network.cutscene.S2CPersistentLimbPose;
import fr.evvirel.narrativecraft.network.dialog.S2CDialogEditorEntitySpawned;
import fr.evvirel.narrativecraft.network.dialog.S2CDialogTest;
import fr.evvirel.narrativecraft.network.epicfight.S2CEpicFightAnim;
import fr.evvirel.narrativecraft.network.epicfight.S2CEpicFightCaptureState;
import fr.evvirel.narrativecraft.network.eyes.S2CCharacterGlobalEyes;
import fr.evvirel.narrativecraft.network.eyes.S2CCutsceneEyeKeyframes;
import fr.evvirel.narrativecraft.network.eyes.S2CEyePresets;
import fr.evvirel.narrativecraft.network.eyes.S2CEyeTexture;
import fr.evvirel.narrativecraft.network.eyes.S2CEyeTransition;
import fr.evvirel.narrativecraft.network.eyes.S2CEyes;
import fr.evvirel.narrativecraft.network.eyes.S2CPersistentEyes;
import fr.evvirel.narrativecraft.network.ink.S2COpenInkEditor;
import fr.evvirel.narrativecraft.network.inkAction.C2SInkActionFinished;
import fr.evvirel.narrativecraft.network.inkAction.S2CRunInkAction;
import fr.evvirel.narrativecraft.network.interaction.BiInteractionEnter;
import fr.evvirel.narrativecraft.network.interaction.S2CInteractionEditorData;
import fr.evvirel.narrativecraft.network.interaction.S2CInteractionIcon;
import fr.evvirel.narrativecraft.network.mainScreen.BiMainScreenEnter;
import fr.evvirel.narrativecraft.network.mainScreen.S2CMainScreenData;
import fr.evvirel.narrativecraft.network.mainScreen.S2COpenMainScreen;
import fr.evvirel.narrativecraft.network.nopasszone.BiNoPassZoneEnter;
import fr.evvirel.narrativecraft.network.nopasszone.S2CNoPassZoneEditorData;
import fr.evvirel.narrativecraft.network.party.S2CLobbyEyes;
import fr.evvirel.narrativecraft.network.party.S2CNarratorStatus;
import fr.evvirel.narrativecraft.network.party.S2CPartyLobby;
import fr.evvirel.narrativecraft.network.party.S2CPartyStateSync;
import fr.evvirel.narrativecraft.network.party.S2CVoteUpdate;
import fr.evvirel.narrativecraft.network.playeranim.S2CPlayerAnimCaptureState;
import fr.evvirel.narrativecraft.network.playeranim.S2CPlayerAnimPose;
import fr.evvirel.narrativecraft.network.story.C2SDialogueFinished;
import fr.evvirel.narrativecraft.network.story.S2CCharacterStoryAction;
import fr.evvirel.narrativecraft.network.story.S2CShowChoices;
import fr.evvirel.narrativecraft.network.story.S2CShowDialogue;
import fr.evvirel.narrativecraft.network.vehicle.S2CVehicleTransform;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.utils.UtilsClient;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/**
 * What the client does with each packet the server sends it. ForgeNetwork registers these
 * methods and calls them on the client main thread, so they may touch the screens, the session
 * and the client stores directly.
 */
public class ClientPacketHandler {

    /** Client ink actions still running after their tag was answered, stopped with the story. */
    private static final Map<Long, InkAction> INK_ACTIONS = new HashMap<>();
    /** The cutscene dialog drawn over the HUD, so that only its own hide clears it; its look; its first tick; its letter sound. */
    private static S2CCutsceneDialogShow shownDialog;
    /**
     * Parsed from the packet's JSON when the dialog shows. renderCutsceneDialog reads its width,
     * padding, offsets, colours and shadow flag from here.
     */
    private static DialogData shownDialogData;
    /**
     * World game time when the dialog showed, or 0 with no level. The render subtracts it from the
     * current time to get the dialog's age, which sets how many letters are revealed.
     */
    private static long shownDialogTick;
    /**
     * Rebuilt from the dialog data's sound config at each show. The render passes it the visible
     * letter count on every frame.
     */
    private static DialogLetterSound shownDialogSound;
    /** The tick the shown dialog goes by itself at: a dialog test's, for which no hide packet comes. */
    private static long shownDialogEnd;

    private static Minecraft minecraft() {
        return Minecraft.m_91087_();
    }

    /**
     * The client session holds the open editor, the current chapter and scene ids, the in-story
     * flag and the camera view, all of which these handlers change.
     */
    private static ClientPlayerSession session() {
        return ClientNarrativeCraftMod.getInstance().getPlayerSession();
    }

    /**
     * Null when no editor is open or when the open editor is of another kind, so every cutscene
     * handler must check for null before using it.
     */
    private static ClientCutsceneMakerEditorMaker cutsceneEditor() {
        return session().getEditor() instanceof ClientCutsceneMakerEditorMaker editor ? editor : null;
    }

    /** The open cutscene editor's cutscene when it is the one the packet names, else null. */
    private static Cutscene cutscene(UUID cutsceneId) {
        ClientCutsceneMakerEditorMaker editor = cutsceneEditor();
        // A packet for a cutscene other than the one being edited gets null, so its data is
        // dropped instead of being written into the wrong cutscene.
        return editor != null && editor.getCutscene().getId().equals(cutsceneId) ? editor.getCutscene() : null;
    }

    /** The entry of that kind with that id in any scene, or null. */
    private static <T extends NarrativeEntry<?>> T find(Class<T> type, UUID id) {
        // Walks every chapter and each of its scenes in list order and returns the first entry
        // with that id. The lookup cost therefore grows with the number of scenes.
        for (Chapter chapter : NarrativeCraftMod.getInstance().getChapterManager().getList()) {
            for (Scene scene : chapter.getSceneManager().getList()) {
                T entry = scene.<T, NarrativeManager<T>>getManager(type, NarrativeManager::new).getById(id);
                if (entry != null) return entry;
            }
        }
        return null;
    }

    private static Scene scene(UUID chapterId, UUID sceneId) {
        // A null chapter or scene id, or an id that is not found, gives null instead of throwing.
        // runInkAction passes that null scene on.
        Chapter chapter = chapterId == null ? null : NarrativeCraftMod.getInstance().getChapterManager().getById(chapterId);
        return chapter == null || sceneId == null ? null : chapter.getSceneManager().getById(sceneId);
    }

    private static EyesConfig eyesConfig(String eyesJson) {
        // A null or blank string means DISABLED eyes. Any other text must parse as a JSON object,
        // or JsonParser throws.
        return eyesJson == null || eyesJson.isBlank() ? EyesConfig.DISABLED
                : EyesConfig.fromJson(JsonParser.parseString(eyesJson).getAsJsonObject());
    }

    /** A line over the hotbar; an empty text clears it. */
    private static void actionBar(String text) {
        LocalPlayer player = minecraft().f_91074_;
        // With no local player, such as before joining a world, the text is dropped.
        if (player != null) player.m_5661_(Component.m_237113_(text), true);
    }

    private static void chat(String text) {
        LocalPlayer player = minecraft().f_91074_;
        // Differs from actionBar only in passing false instead of true.
        if (player != null) player.m_5661_(Component.m_237113_(text), false);
    }

    /** Stops the editor open on this side: the session's, and the camera angle editor held apart. */
    private static void stopEditors() {
        EditorMaker editor = session().getEditor();
        // Any editor in the session is stopped before the session is told it has none.
        if (editor != null) editor.stop();
        session().setEditor(null);
        ClientCameraAngleMakerEditorMaker cameraAngleEditor = ClientNarrativeCraftMod.getInstance().getCameraAngleMakerEditor();
        // The identity check keeps the camera angle editor from being stopped twice when it is
        // also the session's editor, which cameraAngleEnter sets up.
        if (cameraAngleEditor != null && cameraAngleEditor != editor) cameraAngleEditor.stop();
        ClientNarrativeCraftMod.getInstance().setCameraAngleMakerEditor(null);
        // Cutscene audio stops with any editor, not only with a cutscene editor.
        CutsceneAudioPlayer.stopAll();
    }

    /**
     * Stops the editor open before and opens this one. In its editor a clear screen hands it the
     * mouse; in play the world stays in front of the player.
     */
    private static void startEditor(EditorMaker editor) {
        // Stopping first means at most one editor runs on this side. init runs only once the
        // session already holds the new editor.
        stopEditors();
        session().setEditor(editor);
        editor.init();
        minecraft().m_91152_(editor.getEnvironment() == NarrativeEnvironment.DEVELOPMENT ? new ClearScreen() : null);
    }

    // ---- toasts, dialog previews and the ink editor

    /** A dialog test shows as a new cutscene dialog does, in its mode (2D box or over its entity), for its ticks. */
    public static void handleDialogTest(S2CDialogTest packet) {
        // The dialog is built from the test's text only to reuse a cutscene dialog's id, default
        // dialog data and duration. Any mode other than exactly "2d" draws over the entity.
        CutsceneDialog dialog = new CutsceneDialog(null, 0, packet.text());
        dialog.setBox2d(packet.mode().equals("2d"));
        cutsceneDialogShow(new S2CCutsceneDialogShow(dialog.getId(), packet.entityId(), dialog.isBox2d(), dialog.getText(),
                DialogDataIO.serialize(dialog.getDialogData(), DialogFieldSet.ALL).toString()));
        // This must run after cutsceneDialogShow, which sets shownDialogTick to the current world
        // time and resets shownDialogEnd to Long.MAX_VALUE. For example, a dialog shown at tick
        // 1000 with a duration of 60 ticks clears at tick 1060.
        shownDialogEnd = shownDialogTick + dialog.getDurationTicks();
    }

    public static void showToast(S2CToastMessage packet) {
        UtilsClient.sendToast(packet.title(), packet.message());
    }

    /** The player turns to the dialog editor's preview entity, so its dialogs are in view. */
    public static void onDialogEditorEntitySpawned(S2CDialogEditorEntitySpawned packet) {
        LocalPlayer player = minecraft().f_91074_;
        // The entity is looked up by its network id in the client level. With no level, or with
        // the entity not yet known, the player's facing does not change.
        Entity entity = minecraft().f_91073_ == null ? null : minecraft().f_91073_.m_6815_(packet.entityId());
        if (player == null || entity == null) return;
        double deltaX = entity.m_20185_() - player.m_20185_();
        double deltaZ = entity.m_20189_() - player.m_20189_();
        // atan2(dz, dx) gives the angle measured from the +X axis, and subtracting 90 turns it
        // into a heading whose zero faces +Z. For example, an entity 5 blocks along +Z gives
        // atan2(5, 0) = 90 degrees, so the heading is 0.
        player.m_146922_((float) (Math.toDegrees(Math.atan2(deltaZ, deltaX)) - 90));
    }

    public static void openInkEditor(S2COpenInkEditor packet) {
        minecraft().m_91152_(new InkEditorScreen(packet.files(), packet.relativePath(), packet.content()));
    }

    // ---- cutscene editor

    public static void cutsceneState(BiCutsceneEnter packet) {
        // The cutscene is searched for in every scene. The packet's chapter and scene ids are not
        // used, and an unknown cutscene id drops the packet.
        Cutscene cutscene = find(Cutscene.class, packet.cutsceneId());
        if (cutscene == null) return;
        startEditor(new ClientCutsceneMakerEditorMaker(cutscene, packet.environment()));
    }

    public static void loadCutsceneEditorData(S2CCutsceneEditorData packet) {
        // The data applies only when the open cutscene editor is editing this cutscene.
        Cutscene cutscene = cutscene(packet.cutsceneId());
        if (cutscene == null) return;
        cutscene.setManualMaxTick(packet.manualMaxTick());
        cutscene.setItemEventsFromJson(packet.itemEventsJson());
        cutscene.setBlockDisplaysFromJson(packet.blockDisplaysJson());
        cutscene.setLimbTracksFromJson(packet.limbTracksJson());
        cutscene.setEyeConfigsFromJson(packet.eyeConfigsJson());
        cutscene.setDialogsFromJson(packet.dialogsJson());
        cutscene.setAgesFromJson(packet.agesJson());
        cutscene.setFreshAnimFromJson(packet.freshAnimJson());
        // cutsceneEditor() cannot be null here, because cutscene() returns non-null only while a
        // cutscene editor is open.
        cutsceneEditor().loadLayers(packet.layersJson());
    }

    /**
     * A cutscene's data arrives over several packets: editor data, extra tracks, clips, audio and
     * markers. Each loader replaces only the tracks it carries and leaves the others as they are.
     */
    public static void loadCutsceneExtraTracks(S2CCutsceneExtraTracks packet) {
        Cutscene cutscene = cutscene(packet.cutsceneId());
        if (cutscene == null) return;
        cutscene.setParticlesFromJson(packet.particlesJson());
        cutscene.setItemDisplaysFromJson(packet.itemDisplaysJson());
        cutscene.setEntitiesFromJson(packet.entitiesJson());
        cutscene.setAnimationInstancesFromJson(packet.animationsJson());
        cutscene.setRestoreBrokenBlocks(packet.restoreBrokenBlocks());
        cutscene.setGeneral(packet.general());
    }

    public static void loadCutsceneClips(S2CCutsceneClips packet) {
        Cutscene cutscene = cutscene(packet.cutsceneId());
        if (cutscene != null) cutscene.setClipsFromJson(packet.clipsJson());
    }

    public static void loadCutsceneAudioData(S2CCutsceneAudioData packet) {
        Cutscene cutscene = cutscene(packet.cutsceneId());
        if (cutscene == null) return;
        cutscene.setAudioTracksFromJson(packet.audioTracksJson());
        cutscene.setCommandActionsFromJson(packet.commandActionsJson());
    }

    public static void cutsceneMarkers(S2CCutsceneMarkers packet) {
        Cutscene cutscene = cutscene(packet.cutsceneId());
        if (cutscene != null) cutscene.setTimelineMarkersFromJson(packet.markersJson());
    }

    /** The tick the server just played; the cutscene's audio follows it. */
    public static void updatePlayHeadCutscene(BiCutscenePlayHeadPacket packet) {
        ClientCutsceneMakerEditorMaker editor = cutsceneEditor();
        if (editor == null) return;
        editor.onPlayHead(packet.playhead());
        // Audio is synced to the tick the server just played, using the editor's own playing flag
        // and not a value from the packet.
        CutsceneAudioPlayer.sync(editor.getCutscene(), packet.playhead(), editor.getPlayback().isPlaying());
    }

    public static void cutsceneSeek(S2CCutsceneSeek packet) {
        ClientCutsceneMakerEditorMaker editor = cutsceneEditor();
        // A seek moves only the editor's tick. Unlike updatePlayHeadCutscene, it does not resync
        // the audio.
        if (editor != null) editor.onPlayHead(packet.tick());
    }

    public static void cutscenePlaybackState(S2CCutscenePlaybackState packet) {
        ClientCutsceneMakerEditorMaker editor = cutsceneEditor();
        if (editor == null) return;
        editor.setPlaying(packet.playing());
        // The audio resyncs at the editor's current tick with the new playing flag, so pausing or
        // resuming the cutscene pauses or resumes its audio at the same point.
        CutsceneAudioPlayer.sync(editor.getCutscene(), editor.getTick(), packet.playing());
    }

    /** The chunks the server sent before this packet are in the client level, so the wait may end. */
    public static void cutsceneWaitChunks(S2CCutsceneWaitChunks packet) {
        // The reply is a shared instance that carries no data. Sending it is all this handler
        // does.
        Services.PACKET.sendToServer(C2SCutsceneChunkWaitDone.INSTANCE);
    }

    public static void cutsceneDialogShow(S2CCutsceneDialogShow packet) {
        // A new show replaces any dialog already shown, so a later hide for the old dialog's id no
        // longer clears anything.
        shownDialog = packet;
        shownDialogData = DialogDataIO.deserialize(JsonParser.parseString(packet.dialogDataJson()).getAsJsonObject(), DialogFieldSet.ALL);
        shownDialogTick = minecraft().f_91073_ == null ? 0 : minecraft().f_91073_.m_46467_();
        // A cutscene dialog has no end tick and lasts until its hide or a clear. handleDialogTest
        // sets a real end tick after this call.
        shownDialogEnd = Long.MAX_VALUE;
        shownDialogSound = new DialogLetterSound(DialogSoundConfig.fromData(shownDialogData));
    }

    public static void cutsceneDialogHide(S2CCutsceneDialogHide packet) {
        // The id check ignores a hide for a dialog that a newer show has already replaced.
        if (shownDialog != null && packet.id().equals(shownDialog.id())) cutsceneDialogClear();
    }

    public static void cutsceneDialogClear() {
        // Only the packet is cleared. The data, tick and sound stay until the next show, which is
        // why every reader checks shownDialog first.
        shownDialog = null;
    }

    /** A viewer's click while a cutscene dialog shows goes through it: the server resumes or hides it. */
    public static boolean clickThroughCutsceneDialog() {
        // Returns whether a dialog was showing, and so whether a dialogue-finished packet went to
        // the server.
        if (shownDialog == null) return false;
        Services.PACKET.sendToServer(new C2SDialogueFinished());
        return true;
    }

    /**
     * The shown cutscene dialog in its dialog data's colours, with its text effects: in 3D over its entity, at the
     * data's offsets, where that is in view; in its 2D box above the hotbar, or where its entity is not known. Its
     * letters appear one each {@code TEXT_SPEED} milliseconds (all at once at 0), with their sound.
     */
    public static void renderCutsceneDialog(GuiGraphics graphics, float partialTick) {
        if (shownDialog == null || minecraft().f_91073_ == null) return;
        // A dialog test ends by time here, while the frame is being drawn. A cutscene dialog's end
        // is Long.MAX_VALUE, so it never passes this test.
        if (minecraft().f_91073_.m_46467_() >= shownDialogEnd) {
            cutsceneDialogClear();
            return;
        }
        Font font = minecraft().f_91062_;
        // The box is at least the data's width and widens to fit the text. For example, a width of
        // 100 with text 140 pixels wide gives 140.
        int width = Math.max((int) shownDialogData.getWidth(), font.m_92895_(shownDialog.text()));
        int padX = (int) shownDialogData.getPaddingX();
        int padY = (int) shownDialogData.getPaddingY();
        // A 2D dialog skips the entity lookup. An entity that is not in the client level also
        // falls back to the 2D box.
        Entity speaker = shownDialog.box2d() ? null : minecraft().f_91073_.m_6815_(shownDialog.entityId());
        // The anchor sits above the entity's head: its height is added to its feet Y, and then the
        // dialog data's offsets are added on each axis.
        double[] over = speaker == null ? null : GizmoMath.worldToScreen(speaker.m_20185_() + shownDialogData.getOffsetX(),
                speaker.m_20186_() + speaker.m_20206_() + shownDialogData.getOffsetY(), speaker.m_20189_() + shownDialogData.getOffsetZ());
        // When the entity is known but its point is not in view, worldToScreen returns null and
        // nothing is drawn this frame; the dialog does not fall back to the 2D box.
        if (speaker != null && over == null) return;
        // The box is centred horizontally on the anchor, or on the window's middle for the 2D box.
        int x = over != null ? (int) over[0] - width / 2 : minecraft().m_91268_().m_85445_() / 2 - width / 2;
        // Over an entity, the text's top sits one font line plus the vertical padding above the
        // anchor. The 2D box uses a fixed offset of 70.
        int y = over != null ? (int) over[1] - font.f_92710_ - padY : minecraft().m_91268_().m_85446_() - 70;
        // The background covers the text's width and one line height, plus the padding on every
        // side.
        graphics.m_280509_(x - padX, y - padY, x + width + padX, y + font.f_92710_ + padY, shownDialogData.getBackgroundColor());
        // The age counts whole ticks since the show. Adding partialTick supplies the fraction
        // within the current tick, so letters keep revealing between ticks.
        long age = minecraft().f_91073_.m_46467_() - shownDialogTick;
        int letters = UtilsClient.lettersShown(shownDialog.text(), age + partialTick);
        // The sound is given the visible letter count on every frame, including frames where the
        // count has not changed.
        shownDialogSound.reveal(letters);
        UtilsClient.drawEffectText(graphics, font, shownDialog.text(), x, y, shownDialogData.getTextColor(),
                shownDialogData.isTextShadow(), age, partialTick, letters);
    }

    public static void cutsceneChoices(S2CCutsceneChoices packet) {
        List<String> choices = new ArrayList<>();
        // The JSON must be an array of strings. Each element becomes one choice, in order.
        for (JsonElement choice : JsonParser.parseString(packet.choicesJson()).getAsJsonArray()) {
            choices.add(choice.getAsString());
        }
        CutsceneChoiceScreen.show(choices);
    }

    public static void cutsceneChoicesClose(S2CCutsceneChoicesClose packet) {
        CutsceneChoiceScreen.close();
    }

    public static void cutsceneEyeKeyframes(S2CCutsceneEyeKeyframes packet) {
        // The ticks go to a static setter on the editor class, not to an open editor, so they are
        // stored even when no cutscene editor is open.
        ClientCutsceneMakerEditorMaker.setEyeKeyframeTicks(packet.ticksCsv());
    }

    // ---- poses, eyes and the entities of a playing cutscene

    public static void cutsceneLimbPose(S2CCutsceneLimbPose packet) {
        ClientLimbPoseStore.apply(LimbPoseSnapshot.fromJson(packet.poseJson()));
    }

    public static void persistentLimbPose(S2CPersistentLimbPose packet) {
        ClientLimbPoseStore.applyPersistent(LimbPoseSnapshot.fromJson(packet.poseJson()));
    }

    public static void eyes(S2CEyes packet) {
        ClientEyesStore.apply(EyesSnapshot.fromJson(packet.eyesJson()));
    }

    public static void persistentEyes(S2CPersistentEyes packet) {
        ClientEyesStore.applyPersistent(EyesSnapshot.fromJson(packet.eyesJson()));
    }

    public static void eyeTransition(S2CEyeTransition packet) {
        // A blank or null eyes JSON makes the entity transition to DISABLED eyes over
        // durationTicks.
        ClientEyesStore.transitionTo(packet.entityId(), eyesConfig(packet.eyesJson()), packet.durationTicks());
    }

    public static void characterGlobalEyes(S2CCharacterGlobalEyes packet) {
        ClientCharacterEyesStore.put(packet.characterId(), eyesConfig(packet.eyesJson()));
    }

    public static void eyePresets(S2CEyePresets packet) {
        ClientEyePresetStore.replaceAll(packet.presetsJson());
    }

    public static void eyeTexture(S2CEyeTexture packet) {
        // CustomEyeTextures picks the file from the packet's kind and name. The PNG bytes are
        // written exactly as sent and replace any file already there.
        File file = CustomEyeTextures.customFile(packet.kind(), packet.name());
        try {
            Files.write(file.toPath(), packet.png());
        } catch (Exception e) {
            // A failed write is logged, and the return skips the refresh, so the texture list
            // stays as it was.
            NarrativeCraftMod.LOGGER.warn("Could not write the eye texture {}", file, e);
            return;
        }
        CustomEyeTextures.refresh();
    }

    public static void npcEntityMap(S2CNpcEntityMap packet) {
        // The same map JSON feeds both the NPC entity ids and the cutscene targets.
        ClientNpcEntities.load(packet.mapJson());
        ClientCutsceneTargets.load(packet.mapJson());
    }

    public static void cutsceneEntityTransforms(S2CCutsceneEntityTransforms packet) {
        ClientEntityTransformStore.apply(packet.mapJson());
    }

    /** A character left the world: what this client kept for its entity goes with it. */
    public static void characterStoryAction(S2CCharacterStoryAction packet) {
        // Only REMOVE clears anything; any other action is ignored here.
        if (packet.action() != S2CCharacterStoryAction.Action.REMOVE) return;
        // The entity id comes from the NPC map that the last S2CNpcEntityMap loaded.
        int entityId = ClientNpcEntities.entityId(packet.characterId());
        // Putting null clears the entity's persistent eyes. The player animation pose is then
        // removed from its own store.
        ClientEyesStore.putPersistent(entityId, null);
        ClientPlayerAnimStore.remove(entityId);
    }

    public static void playerAnimCaptureState(S2CPlayerAnimCaptureState packet) {
        ClientPlayerAnimStore.setCapturing(packet.capturing());
    }

    public static void playerAnimPose(S2CPlayerAnimPose packet) {
        ClientPlayerAnimStore.put(packet.entityId(), PlayerAnimPose.fromBytes(packet.pose()));
    }

    public static void epicFightCaptureState(S2CEpicFightCaptureState packet) {
        ClientEpicFightStore.setCapturing(packet.capturing());
    }

    /** The state is played at once; the render hook asserts it again before each frame. */
    public static void epicFightAnim(S2CEpicFightAnim packet) {
        EpicFightAnimState state = EpicFightAnimState.fromBytes(packet.state());
        ClientEpicFightStore.putState(packet.entityId(), state);
        EpicFightBridge.applyReplay(packet.entityId(), state);
    }

    public static void vehicleTransform(S2CVehicleTransform packet) {
        VehicleBridge.setRemoteTransform(packet.vehicleUuid(), S2CVehicleTransform.decode(packet.transform()));
    }

    // ---- camera angles

    public static void cameraAngleEnter(BiCameraAngleEnter packet) {
        // As in cutsceneState, the angle is searched for in every scene, and the packet's chapter
        // and scene ids are not used.
        CameraAngle cameraAngle = find(CameraAngle.class, packet.cameraAngleId());
        if (cameraAngle == null) return;
        ClientCameraAngleMakerEditorMaker editor = new ClientCameraAngleMakerEditorMaker(cameraAngle);
        startEditor(editor);
        // This is set after startEditor, because startEditor's stopEditors empties this slot. The
        // same editor then sits in both places, which the identity check in stopEditors allows
        // for.
        ClientNarrativeCraftMod.getInstance().setCameraAngleMakerEditor(editor);
    }

    public static void loadCameraAngleEditorData(S2CCameraAngleEditorData packet) {
        ClientCameraAngleMakerEditorMaker editor = ClientNarrativeCraftMod.getInstance().getCameraAngleMakerEditor();
        // Data that arrives while no camera angle editor is open is dropped. Unlike
        // addCameraAngleCharacter, the angle id is not checked here.
        if (editor != null) editor.loadData(packet.dataJson());
    }

    /** Adds the captured character's placement to the ones the editor shows. */
    public static void addCameraAngleCharacter(S2CCameraAngleCharacterCaptured packet) {
        ClientCameraAngleMakerEditorMaker editor = ClientNarrativeCraftMod.getInstance().getCameraAngleMakerEditor();
        if (editor == null || !editor.getCameraAngle().getId().equals(packet.cameraAngleId())) return;
        // The editor's current angle is serialized, the new placement is appended to its
        // placements array, and the whole is loaded back, so the edits already held in the angle's
        // data are kept.
        JsonObject data = JsonParser.parseString(CameraAngleSerializer.serializeData(editor.getCameraAngle())).getAsJsonObject();
        data.getAsJsonArray("placements").add(JsonParser.parseString(packet.placementJson()));
        editor.loadData(data.toString());
    }

    public static void onPlacementEntitySpawned(S2CCameraAnglePlacementEntitySpawned packet) {
        ClientCameraAngleMakerEditorMaker editor = ClientNarrativeCraftMod.getInstance().getCameraAngleMakerEditor();
        if (editor != null) editor.onPlacementEntitySpawned(packet.placementId(), packet.entityId());
    }

    public static void enterCameraView(S2CEnterCameraView packet) {
        // Searches every chapter, scene, camera angle and view for the id. The first match becomes
        // the session's camera view, and an unknown id changes nothing.
        for (Chapter chapter : NarrativeCraftMod.getInstance().getChapterManager().getList()) {
            for (Scene scene : chapter.getSceneManager().getList()) {
                for (CameraAngle angle : scene.getManager(CameraAngle.class, NarrativeManager::new).getList()) {
                    for (CameraView view : angle.getCameras()) {
                        if (view.getId().equals(packet.cameraViewId())) {
                            session().setCameraView(view);
                            return;
                        }
                    }
                }
            }
        }
    }

    // ---- interactions and no pass zones

    public static void interactionEnter(BiInteractionEnter packet) {
        // The session's chapter and scene are set before the lookup, and they stay set even when
        // the interaction is not found.
        session().setSession(packet.chapterId(), packet.sceneId());
        Interaction interaction = find(Interaction.class, packet.interactionId());
        if (interaction != null) startEditor(new ClientInteractionMakerEditorMaker(interaction, packet.environment()));
    }

    public static void loadInteractionEditorData(S2CInteractionEditorData packet) {
        Interaction interaction = find(Interaction.class, packet.getInteractionId());
        // The interaction's stored data is updated whether or not its editor is open.
        if (interaction != null) interaction.setDataJson(packet.getDataJson());
        if (session().getEditor() instanceof ClientInteractionMakerEditorMaker editor
                && editor.getInteraction().getId().equals(packet.getInteractionId())) {
            editor.loadData(packet.getDataJson());
            // In its editor the points come up on the editor's screen, as the use key shows them.
            if (editor.getEnvironment() == NarrativeEnvironment.DEVELOPMENT) editor.use();
        }
    }

    public static void interactionIcon(S2CInteractionIcon packet) {
        ClientInteractionIcons.put(packet.name(), packet.png());
        // The icon is stored either way, but only a picker screen that is already open refreshes.
        if (minecraft().f_91080_ instanceof InteractionIconPickerScreen picker) picker.refresh();
    }

    public static void noPassZoneEnter(BiNoPassZoneEnter packet) {
        // The group is searched for in every scene. An unknown group id opens no editor.
        NoPassZoneGroup group = find(NoPassZoneGroup.class, packet.getGroupId());
        if (group != null) startEditor(new ClientNoPassZoneMakerEditorMaker(group, packet.getEnvironment()));
    }

    public static void loadNoPassZoneEditorData(S2CNoPassZoneEditorData packet) {
        // Data for another group, or data that arrives while a different editor is open, is
        // dropped.
        if (session().getEditor() instanceof ClientNoPassZoneMakerEditorMaker editor
                && editor.getGroup().getId().equals(packet.getGroupId())) {
            editor.loadData(packet.getDataJson());
        }
    }

    public static void stopEditorMaker(BiStopEditorMaker packet) {
        // This stops both the session's editor and the camera angle editor slot, along with all
        // cutscene audio.
        stopEditors();
        minecraft().m_91152_(null);
    }

    // ---- main screen

    public static void enterMainScreen(BiMainScreenEnter packet) {
        // The layout editor screen is given null, and nothing from the packet is read.
        minecraft().m_91152_(new MainScreenLayoutEditorScreen(null));
    }

    public static void receiveMainScreenData(S2CMainScreenData packet) {
        // A separate angle with a fresh random id holds the main screen data. openMainScreen reads
        // its cameras.
        CameraAngle mainScreen = new CameraAngle(UUID.randomUUID(), "main_screen", "", null);
        CameraAngleSerializer.deserializeData(packet.dataJson(), mainScreen);
        ClientNarrativeCraftMod.getInstance().setMainScreenData(mainScreen);
    }

    /**
     * The player stands before the story: no story runs, the main screen's first camera frames the world and the main
     * menu shows; a finished story stays remembered in the player's settings.
     */
    public static void openMainScreen(S2COpenMainScreen packet) {
        session().setInStory(false);
        CameraAngle mainScreen = ClientNarrativeCraftMod.getInstance().getMainScreenData();
        // A missing main screen, or one with no cameras, leaves the session with no camera view.
        // Otherwise the camera at index 0 is used.
        session().setCameraView(mainScreen == null || mainScreen.getCameras().isEmpty() ? null : mainScreen.getCameras().get(0));
        // The flag is only ever set to true here and never reset.
        if (packet.finishedStory()) NarrativeClientSettings.update(options -> options.FINISHED_STORY = true);
        minecraft().m_91152_(new MainScreen(packet.canContinue()));
    }

    // ---- the story

    public static void setSession(S2CPlayerSession packet) {
        // Only the chapter and scene ids change. Editors, the in-story flag and the camera view
        // stay as they are.
        session().setSession(packet.chapterId(), packet.sceneId());
    }

    public static void notifyClientPlayStory() {
        session().setInStory(true);
        // Starting the story drops any camera view, such as the main screen's.
        session().setCameraView(null);
        minecraft().m_91152_(null);
    }

    public static void showDialogue(S2CShowDialogue packet) {
        StoryScreen.showDialogue(packet.characterName(), packet.text());
    }

    public static void showChoices(S2CShowChoices packet) {
        StoryScreen.showChoices(packet.texts());
    }

    public static void dialogStop() {
        // Closes both the story screen and the cutscene dialog overlay.
        StoryScreen.close();
        cutsceneDialogClear();
    }

    public static void stopStory() {
        // Running ink actions are not stopped here. stopAllInkActions does that separately.
        session().setInStory(false);
        session().setCameraView(null);
        dialogStop();
        CutsceneChoiceScreen.close();
    }

    /** Runs the tag's action on this client and tells the server it is done. */
    public static void runInkAction(S2CRunInkAction packet) {
        try {
            // The action is created for the session's current scene, which is null when the
            // session has no chapter or scene, or when they are not found.
            InkAction action = NarrativeCraftMod.getInstance().getInkTagDispatcher().create(ParsedCommand.parse(packet.tag()),
                    scene(session().getChapterId(), session().getSceneId()));
            action.execute(null);
            // Only actions still running after execute are kept, keyed by the server's instance
            // id, so that stopAllInkActions can reach them.
            if (action.isRunning()) INK_ACTIONS.put(packet.instanceId(), action);
        } catch (Exception e) {
            // A failing tag is logged. The finish reply below is sent either way, including after
            // a failure.
            NarrativeCraftMod.LOGGER.warn("Could not run the ink tag '#{}'", packet.tag(), e);
        }
        Services.PACKET.sendToServer(new C2SInkActionFinished(packet.instanceId()));
    }

    public static void stopAllInkActions() {
        // Stops each kept action, then empties the map.
        for (InkAction action : INK_ACTIONS.values()) action.stop();
        INK_ACTIONS.clear();
    }

    public static void renderSaveIcon(S2CRenderSaveIcon packet) {
        // Nothing from the packet is read. A fixed "Saved" toast is shown.
        UtilsClient.sendToast(Component.m_237113_("Saved"), Component.m_237119_());
    }

    // ---- characters and skins

    public static void characterSkin(S2CCharacterSkin packet) {
        ClientSkinCache.store(packet.characterId(), packet.skinBytes());
    }

    public static void clearLoadedSkins(S2CClearLoadedSkins packet) {
        ClientSkinCache.clear();
    }

    /** Opens the character's equipment; a save sends it back for the same character. */
    public static void receiveCharacterEquipment(S2CCharacterEquipmentData packet) {
        // targetId must be a UUID string, or fromString throws. An unknown character drops the
        // packet.
        CharacterStory character = NarrativeCraftMod.getInstance().getCharacterManager().getById(UUID.fromString(packet.targetId()));
        if (character == null) return;
        // NPC characters are saved under "npc", and every other character type under "character".
        // The save callback captures this value and the target id.
        String editorType = character.getCharacterType() == CharacterType.NPC ? "npc" : "character";
        minecraft().m_91152_(new CharacterEquipmentScreen(Component.m_237113_(character.getName()),
                CharacterEquipment.fromJson(packet.equipmentJson()),
                equipment -> Services.PACKET.sendToServer(new C2SSetCharacterEquipment(editorType, packet.targetId(), equipment.toJson())),
                minecraft().f_91080_));
    }

    /** The entries changed on the server: an open list of entries shows them again. */
    public static void narrativeEntry(BiSyncNarrativeEntryPacket packet) {
        // Only a list screen that is already open refreshes. The packet's own entry and action are
        // not read here.
        if (minecraft().f_91080_ instanceof NarrativeEntryListScreen<?> screen) {
            screen.refresh();
        }
    }

    public static void openStoryEditor() {
        minecraft().m_91152_(NarrativeEntryListScreen.story());
    }

    // ---- clears

    /** Forgets what the server sent of its narrative data. */
    public static void clearNarrativeData() {
        // Clears the stores that the server's data packets fill: global character eyes, eye
        // presets, interaction icons and the main screen data. Skins and the session are cleared
        // by their own handlers.
        ClientCharacterEyesStore.clear();
        ClientEyePresetStore.clear();
        ClientInteractionIcons.clear();
        ClientNarrativeCraftMod.getInstance().setMainScreenData(null);
    }

    public static void clearScreen() {
        minecraft().m_91152_(null);
    }

    public static void sessionClear() {
        // Editors stop before the session is cleared.
        stopEditors();
        session().clear();
    }

    // ---- party

    /** The lobby screen shows the lobby's seats to its members while it is open. */
    public static void partyLobby(S2CPartyLobby packet) {
        // Closing clears the lobby eyes first, then closes the lobby screen.
        if (!packet.open()) {
            LobbyEyes.clear();
            PartyLobbyScreen.close();
            return;
        }
        PartyLobbyScreen.show(JsonParser.parseString(packet.json()).getAsJsonObject());
    }

    public static void partyState(S2CPartyStateSync packet) {
        JsonObject state = JsonParser.parseString(packet.json()).getAsJsonObject();
        // The JSON must have a string "state" and an array "members". For example, a state S with
        // three members shows "Party: S (3)".
        actionBar("Party: " + state.get("state").getAsString() + " (" + state.getAsJsonArray("members").size() + ")");
    }

    /** The vote shows on the story's choices while it runs. */
    public static void partyVote(S2CVoteUpdate packet) {
        // An inactive vote passes null to the story screen, and its JSON is not parsed.
        StoryScreen.setVote(packet.active() ? JsonParser.parseString(packet.json()).getAsJsonObject() : null);
    }

    public static void narratorStatus(S2CNarratorStatus packet) {
        // Only the true case prints a message; a false status prints nothing.
        if (packet.narrator()) chat("You are a narrator of this story.");
    }

    public static void lobbyEyes(S2CLobbyEyes packet) {
        // characterId arrives as a string and must parse as a UUID, or fromString throws.
        LobbyEyes.put(UUID.fromString(packet.characterId()), packet.eyesJson());
    }
}
