/*
 * Turns each client packet into a change on the server. Each handler checks the sender, then finds
 * the narrative entry or open editor the packet names. It applies the change, writes the entry's
 * file through NarrativeCraftFileRegistry, and answers the sender or broadcasts to every player.
 * Most saved edits share one shape: keep the old state, apply the new one, call edit or create,
 * and put the old state back when that call returns 1. The lookup helpers scene, sceneEntry and
 * character tell the sender about an unknown id themselves and return null, so their callers only
 * test for null. Editor state lives in each player's PlayerSession, and the only state this class
 * holds itself is the map of dialog preview bodies, one per player.
 */
package fr.evvirel.narrativecraft.network.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.commands.OpenCommand;
import fr.evvirel.narrativecraft.compat.PlayerSkin;
import fr.evvirel.narrativecraft.compat.epicfight.EpicFightAnimState;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.playeranim.PlayerAnimPose;
import fr.evvirel.narrativecraft.editors.EditorMaker;
import fr.evvirel.narrativecraft.editors.cameraangle.CameraAngleMakerEditorMaker;
import fr.evvirel.narrativecraft.editors.cutscene.CutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.editors.interaction.InteractionMakerEditorMaker;
import fr.evvirel.narrativecraft.files.InkFileGenerator;
import fr.evvirel.narrativecraft.files.NarrativeCraftFileRegistry;
import fr.evvirel.narrativecraft.files.NarrativeCraftFileRegistry.SceneKind;
import fr.evvirel.narrativecraft.managers.PlayerSessionManager;
import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryInit;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryPayload;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.NewEntryPayload;
import fr.evvirel.narrativecraft.narrative.animation.Animation;
import fr.evvirel.narrativecraft.narrative.animation.AnimationPayload;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngle;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngleSerializer;
import fr.evvirel.narrativecraft.narrative.cameraangle.CharacterPlacement;
import fr.evvirel.narrativecraft.narrative.cameraangle.TemplateReference;
import fr.evvirel.narrativecraft.narrative.chapter.Chapter;
import fr.evvirel.narrativecraft.narrative.character.CharacterEquipment;
import fr.evvirel.narrativecraft.narrative.character.CharacterPayload;
import fr.evvirel.narrativecraft.narrative.character.CharacterStory;
import fr.evvirel.narrativecraft.narrative.character.CharacterType;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.narrative.cutscene.CutscenePayload;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneSerializer;
import fr.evvirel.narrativecraft.narrative.eyes.EyePresetStore;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;
import fr.evvirel.narrativecraft.narrative.eyes.ServerEyeTextures;
import fr.evvirel.narrativecraft.narrative.interaction.Interaction;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZone;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneDeserializer;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneEditor;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneGroup;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZonePayload;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneSerializer;
import fr.evvirel.narrativecraft.narrative.party.NarrativeParty;
import fr.evvirel.narrativecraft.narrative.party.PartyMember;
import fr.evvirel.narrativecraft.narrative.party.PartyOrchestrator;
import fr.evvirel.narrativecraft.narrative.party.PartyState;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.narrative.story.StoryHandler;
import fr.evvirel.narrativecraft.narrative.subscene.Subscene;
import fr.evvirel.narrativecraft.narrative.subscene.SubscenePayload;
import fr.evvirel.narrativecraft.network.BiStopEditorMaker;
import fr.evvirel.narrativecraft.network.BiSyncNarrativeEntryPacket;
import fr.evvirel.narrativecraft.network.C2SChangeGamemodePacket;
import fr.evvirel.narrativecraft.network.C2SImportCharacterSkin;
import fr.evvirel.narrativecraft.network.C2SRequestCharacterEquipment;
import fr.evvirel.narrativecraft.network.C2SSetCharacterEquipment;
import fr.evvirel.narrativecraft.network.NarrativeEntryAction;
import fr.evvirel.narrativecraft.network.S2CCharacterEquipmentData;
import fr.evvirel.narrativecraft.network.cameraangle.BiCameraAngleEnter;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleAddTemplateReference;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleCaptureCharacter;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleRemovePlacement;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleRemoveTemplateReference;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleSave;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleSetBonePoses;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleSetEntityPose;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleSetPlacementItems;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleTeleportToTemplate;
import fr.evvirel.narrativecraft.network.cameraangle.S2CCameraAngleCharacterCaptured;
import fr.evvirel.narrativecraft.network.cutscene.BiCutsceneEnter;
import fr.evvirel.narrativecraft.network.cutscene.BiCutscenePlayHeadPacket;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneChoiceSelected;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneChunkWaitDone;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneControl;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSave;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetAges;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetAudioTracks;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetBlockDisplays;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetClips;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetCommands;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetDialogs;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetExtraTracks;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetFreshAnim;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetItemEvents;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetLimbTracks;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSetMarkers;
import fr.evvirel.narrativecraft.network.dialog.C2SEnterDialogEditor;
import fr.evvirel.narrativecraft.network.dialog.S2CDialogEditorEntitySpawned;
import fr.evvirel.narrativecraft.network.epicfight.C2SEpicFightCapture;
import fr.evvirel.narrativecraft.network.eyes.C2SCameraAngleSetEyes;
import fr.evvirel.narrativecraft.network.eyes.C2SCutsceneClearEyeKeyframes;
import fr.evvirel.narrativecraft.network.eyes.C2SCutsceneCopyEyeKeyframes;
import fr.evvirel.narrativecraft.network.eyes.C2SCutsceneRecordEyeKeyframe;
import fr.evvirel.narrativecraft.network.eyes.C2SCutsceneRemoveEyeKeyframe;
import fr.evvirel.narrativecraft.network.eyes.C2SCutsceneSetEyes;
import fr.evvirel.narrativecraft.network.eyes.C2SSaveEyePreset;
import fr.evvirel.narrativecraft.network.eyes.C2SSetCharacterEyes;
import fr.evvirel.narrativecraft.network.eyes.C2SUploadEyeTexture;
import fr.evvirel.narrativecraft.network.eyes.S2CCharacterGlobalEyes;
import fr.evvirel.narrativecraft.network.eyes.S2CEyePresets;
import fr.evvirel.narrativecraft.network.eyes.S2CEyeTexture;
import fr.evvirel.narrativecraft.network.ink.C2SRequestInkFile;
import fr.evvirel.narrativecraft.network.ink.C2SResetInkFiles;
import fr.evvirel.narrativecraft.network.ink.C2SSaveInkFile;
import fr.evvirel.narrativecraft.network.inkAction.C2SInkActionFinished;
import fr.evvirel.narrativecraft.network.interaction.BiInteractionEnter;
import fr.evvirel.narrativecraft.network.interaction.C2SInteractionIconUpload;
import fr.evvirel.narrativecraft.network.interaction.C2SInteractionSave;
import fr.evvirel.narrativecraft.network.interaction.C2SRequestInteractionIcons;
import fr.evvirel.narrativecraft.network.interaction.S2CInteractionIcon;
import fr.evvirel.narrativecraft.network.mainScreen.BiMainScreenEnter;
import fr.evvirel.narrativecraft.network.mainScreen.C2SMainScreenCaptureCharacter;
import fr.evvirel.narrativecraft.network.mainScreen.C2SMainScreenSave;
import fr.evvirel.narrativecraft.network.mainScreen.S2CMainScreenData;
import fr.evvirel.narrativecraft.network.nopasszone.BiNoPassZoneEnter;
import fr.evvirel.narrativecraft.network.nopasszone.C2SNoPassZonePaste;
import fr.evvirel.narrativecraft.network.nopasszone.C2SNoPassZoneSave;
import fr.evvirel.narrativecraft.network.nopasszone.S2CNoPassZoneEditorData;
import fr.evvirel.narrativecraft.network.party.C2SPartyAdminAction;
import fr.evvirel.narrativecraft.network.party.C2SPartyLobbyAction;
import fr.evvirel.narrativecraft.network.playeranim.C2SPlayerAnimCapture;
import fr.evvirel.narrativecraft.network.story.C2SChoiceSelected;
import fr.evvirel.narrativecraft.network.story.C2SDialogueFinished;
import fr.evvirel.narrativecraft.network.story.C2SPlayStitchStory;
import fr.evvirel.narrativecraft.network.story.C2SPlayStory;
import fr.evvirel.narrativecraft.network.story.C2SStopStory;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.recording.Recording;
import fr.evvirel.narrativecraft.recording.RecordingData;
import fr.evvirel.narrativecraft.recording.actions.EpicFightAnimAction;
import fr.evvirel.narrativecraft.recording.actions.MovementAction;
import fr.evvirel.narrativecraft.recording.actions.PlayerAnimAction;
import fr.evvirel.narrativecraft.session.PlayerSession;
import fr.evvirel.narrativecraft.utils.FakePlayer;
import fr.evvirel.narrativecraft.utils.NarrativePermissions;
import fr.evvirel.narrativecraft.utils.Translation;
import fr.evvirel.narrativecraft.utils.Utils;
import fr.evvirel.narrativecraft.utils.UtilsServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.IntFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The server's side of every packet a client sends, as {@link fr.evvirel.narrativecraft.network.ForgeNetwork}
 * registers them: each handler runs on the server thread with the sending player. Editing asks for a narrator while
 * no story plays ({@link NarrativePermissions#canEdit}); an unknown id, an empty name or unreadable data is answered
 * with a message to the sender, and nothing changes.
 */
public class ServerPacketHandler {

    // ---- Interaction icons: custom images kept in the story's data folder ----

    public static void uploadInteractionIcon(C2SInteractionIconUpload packet, Player sender) {
        // The name goes through the same sanitize as eye texture names, so the file written and
        // the name broadcast to clients are the same string. An icon uploaded again under a name
        // that sanitizes to the same value replaces the earlier file, since Files.write truncates
        // an existing file by default.
        if (!canEdit(sender)) return;
        String name = ServerEyeTextures.sanitize(packet.name());
        // Both checks use the sanitized name, so a name that sanitize reduces to a blank string is
        // refused just like an empty one, and this happens before any folder is created.
        if (name.isBlank() || packet.png().length == 0) {
            error(sender, "An icon needs a name and an image.");
            return;
        }
        try {
            File folder = interactionIconFolder();
            // The result of mkdirs is not checked: if the folder can't be made, the write on the
            // next line throws IOException and the catch below reports it to the sender.
            folder.mkdirs();
            Files.write(new File(folder, name + ".png").toPath(), packet.png());
        } catch (IOException e) {
            // The failure is logged with its exception and the sender gets a message naming the
            // icon; nothing is broadcast, because the method returns before the broadcast.
            NarrativeCraftMod.LOGGER.error("Could not write the interaction icon {}", name, e);
            error(sender, "Could not save the icon " + name + ".");
            return;
        }
        // The broadcast only happens after a successful write. It carries the sender's own bytes,
        // so every player's icon matches the file on disk without a separate
        // requestInteractionIcons round trip.
        UtilsServer.broadcastPacket(new S2CInteractionIcon(name, packet.png()));
    }

    /** Sends the sender every custom icon. */
    public static void requestInteractionIcons(C2SRequestInteractionIcons packet, Player sender) {
        // Only names ending in .png are listed. File.listFiles returns null when the folder does
        // not exist or can't be read, for example before any icon was ever uploaded, and then the
        // sender simply gets nothing back.
        File[] icons = interactionIconFolder().listFiles((dir, name) -> name.endsWith(".png"));
        if (icons == null) return;
        for (File icon : icons) {
            try {
                // The icon's name is the file name without its last four characters, the .png
                // suffix matched by the filter above. For example hero.png gives hero, which is
                // the name uploadInteractionIcon was given when it wrote that file.
                String name = icon.getName().substring(0, icon.getName().length() - 4);
                // Each icon goes to the sender in its own packet. An IOException on one file is
                // logged and skipped, so the remaining icons are still sent.
                Services.PACKET.sendToPlayer((ServerPlayer) sender, new S2CInteractionIcon(name, Files.readAllBytes(icon.toPath())));
            } catch (IOException e) {
                NarrativeCraftMod.LOGGER.warn("Could not read the interaction icon {}", icon, e);
            }
        }
    }

    /**
     * The folder is built anew on each call from the registry's current data directory rather than
     * kept in a field, so upload and request read the same location.
     */
    private static File interactionIconFolder() {
        return new File(NarrativeCraftFileRegistry.getInstance().getInit().getDataDirectory(), "interaction_icons");
    }

    // ---- Party lobby ----

    public static void partyLobbyAction(C2SPartyLobbyAction packet, Player sender) {
        // Lobby actions need no canEdit check: any party member may send them. The gate is that
        // the sender is a member and the lobby is open; anyone else gets the lobby message and
        // nothing changes.
        ServerPlayer player = (ServerPlayer) sender;
        NarrativeParty party = party();
        PartyMember member = party.getMember(player);
        if (member == null || !party.isLobbyOpen()) {
            error(sender, "You are not in an open lobby.");
            return;
        }
        boolean done;
        try {
            // The switch yields whether the action took effect. claimCharacter and setColor report
            // that themselves, SET_READY flips the member's flag (a ready member becomes not
            // ready, and back) and always succeeds, and an unknown action yields false.
            done = switch (packet.action()) {
                case C2SPartyLobbyAction.CLAIM_CHARACTER -> party.claimCharacter(player, UUID.fromString(packet.arg()));
                case C2SPartyLobbyAction.SET_COLOR -> party.setColor(player, Integer.parseInt(packet.arg()));
                case C2SPartyLobbyAction.SET_READY -> {
                    member.setReady(!member.isReady());
                    yield true;
                }
                case C2SPartyLobbyAction.LEAVE -> {
                    // Leaving removes the sender from the party and sends the full party state to
                    // everyone, on top of the lobby sync at the end of the method, so the other
                    // members see the departure in both views.
                    party.removeMember(player.m_20148_());
                    party.syncStateToAll();
                    yield true;
                }
                default -> false;
            };
        } catch (IllegalArgumentException e) {
            // UUID.fromString and Integer.parseInt throw IllegalArgumentException on a malformed
            // arg (NumberFormatException is a subclass). For example SET_COLOR with "red" lands
            // here and is treated as a refused action rather than an error escaping the handler.
            done = false;
        }
        if (!done) error(sender, "That can't be done in the lobby.");
        // The lobby is synced to all players even after a refused action, so the sender's screen
        // is brought back in line with the server's lobby state.
        party.syncLobbyToAll();
    }

    /** Narrators only. ASSIGN takes {@code <playerId>;<characterId>}; KICK and SET_LEADER a player id. */
    public static void partyAdminAction(C2SPartyAdminAction packet, Player sender) {
        ServerPlayer player = (ServerPlayer) sender;
        // The gate here is PartyOrchestrator.isNarrator, not canEdit, so this path does not need
        // the sender to have a player session.
        if (!PartyOrchestrator.isNarrator(player)) {
            error(sender, "Only a narrator can manage the party.");
            return;
        }
        NarrativeParty party = party();
        try {
            switch (packet.action()) {
                case C2SPartyAdminAction.FORCE_START -> PartyOrchestrator.startStory(player);
                case C2SPartyAdminAction.CANCEL -> {
                    // CANCEL stops the running story only when the party is PLAYING and has a
                    // story handler. In every other state, including PLAYING without a handler, it
                    // cancels the lobby instead.
                    if (party.getState() == PartyState.PLAYING && party.getStoryHandler() != null) {
                        party.getStoryHandler().stop();
                    } else {
                        PartyOrchestrator.cancelLobby();
                    }
                }
                case C2SPartyAdminAction.KICK -> {
                    UUID kicked = UUID.fromString(packet.arg());
                    // Kicking a player who isn't a member throws on purpose, so it ends in the
                    // same "unknown party action or player" message as a malformed id.
                    if (party.getMember(kicked) == null) throw new IllegalArgumentException();
                    party.removeMember(kicked);
                }
                case C2SPartyAdminAction.ASSIGN -> {
                    // The arg splits on ';', so "<playerId>;<characterId>" gives two ids. With no
                    // ';' in it, ids[1] throws ArrayIndexOutOfBoundsException, which the catch
                    // below also handles.
                    String[] ids = packet.arg().split(";");
                    PartyMember member = party.getMember(UUID.fromString(ids[0]));
                    UUID characterId = UUID.fromString(ids[1]);
                    // Both ids must resolve: the player must be a party member and the character
                    // must exist in the character manager. Otherwise the same exception path
                    // reports the arg.
                    if (member == null || NarrativeCraftMod.getInstance().getCharacterManager().getById(characterId) == null) {
                        throw new IllegalArgumentException();
                    }
                    // A character is held by one member at most. Whoever holds it is cleared
                    // before the target takes it, so reassigning A's character to B leaves A with
                    // none. If the target already holds it, it is cleared and then set back.
                    PartyMember holder = party.getMemberByCharacter(characterId);
                    if (holder != null) holder.setCharacterId(null);
                    member.setCharacterId(characterId);
                }
                case C2SPartyAdminAction.SET_LEADER -> {
                    UUID leader = UUID.fromString(packet.arg());
                    // A new leader must already be a member of the party.
                    if (party.getMember(leader) == null) throw new IllegalArgumentException();
                    party.setLeaderId(leader);
                }
                // A theme that isn't an integer throws NumberFormatException, which the catch
                // reports.
                case C2SPartyAdminAction.SET_THEME -> party.setLobbyTheme(Integer.parseInt(packet.arg()));
                // Unknown actions throw, so they share the error path and skip the syncs below.
                default -> throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            error(sender, "Unknown party action or player: " + packet.arg());
            return;
        }
        // The lobby view goes out only while the lobby is open. The party state is sent to
        // everyone after every action that didn't fail.
        if (party.isLobbyOpen()) party.syncLobbyToAll();
        party.syncStateToAll();
    }

    // ---- Cutscene editor ----

    public static void cutsceneControl(C2SCutsceneControl packet, Player sender) {
        // Only the sender's own cutscene editor is driven, and without one the packet is ignored
        // without a message. Any action other than PLAY pauses the editor.
        CutsceneMakerEditorMaker editor = sessions().getEditor((ServerPlayer) sender, CutsceneMakerEditorMaker.class);
        if (editor == null) return;
        if (packet.action() == C2SCutsceneControl.Action.PLAY) editor.play();
        else editor.pause();
    }

    /** The keyframe layers and the manual length. */
    public static void cutsceneSave(C2SCutsceneSave packet, Player sender) {
        // The layers are rebuilt from JSON through the mod's cutscene layer registry. The refresh
        // then gives every editor on this cutscene a total tick read from getMaxTick after the
        // change, so the timeline length reflects the new layers and manual length.
        editCutscene(sender, packet.chapterId(), packet.sceneId(), packet.cutsceneId(), cutscene -> {
            cutscene.setEditorLayers(CutsceneSerializer.deserializeLayers(packet.layersJson(),
                    NarrativeCraftMod.getInstance().getCutsceneLayerRegistry()));
            cutscene.setManualMaxTick(packet.manualMaxTick());
        }, editor -> editor.setTotalTick(editor.getCutscene().getMaxTick()));
    }

    public static void setCutsceneItemEvents(C2SCutsceneSetItemEvents packet, Player sender) {
        // After the item events are replaced, each open editor re-applies them at its own current
        // tick, so what is shown matches the playhead.
        editCutscene(sender, packet.chapterId(), packet.sceneId(), packet.cutsceneId(),
                cutscene -> cutscene.setItemEventsFromJson(packet.eventsJson()),
                editor -> editor.applyItemEventsSeek(editor.getCurrentTick()));
    }

    public static void setCutsceneBlockDisplays(C2SCutsceneSetBlockDisplays packet, Player sender) {
        // Block displays are reconciled at each editor's current tick, so displays that were added
        // or removed in the new JSON appear or vanish without a seek.
        editCutscene(sender, packet.chapterId(), packet.sceneId(), packet.cutsceneId(),
                cutscene -> cutscene.setBlockDisplaysFromJson(packet.blockDisplaysJson()),
                editor -> editor.reconcileBlockDisplays(editor.getCurrentTick()));
    }

    /** An empty character id replaces every track, else only that character's. */
    public static void setCutsceneLimbTracks(C2SCutsceneSetLimbTracks packet, Player sender) {
        editCutscene(sender, packet.chapterId(), packet.sceneId(), packet.cutsceneId(), cutscene -> {
            // An empty character id means the JSON carries every character's tracks. Otherwise the
            // string must parse as a UUID; a malformed one throws inside the change, and
            // editCutscene reports it as unreadable data without saving.
            if (packet.characterId().isEmpty()) cutscene.setLimbTracksFromJson(packet.limbTracksJson());
            else cutscene.setLimbTracksForCharacterFromJson(UUID.fromString(packet.characterId()), packet.limbTracksJson());
        }, editor -> editor.sendLimbPoses(editor.getCurrentTick()));
    }

    public static void setCutsceneAges(C2SCutsceneSetAges packet, Player sender) {
        // Ages affect how the limbs are posed, so the refresh resends limb poses at the current
        // tick, the same refresh that limb track edits use.
        editCutscene(sender, packet.chapterId(), packet.sceneId(), packet.cutsceneId(),
                cutscene -> cutscene.setAgesFromJson(packet.agesJson()),
                editor -> editor.sendLimbPoses(editor.getCurrentTick()));
    }

    public static void setCutsceneFreshAnim(C2SCutsceneSetFreshAnim packet, Player sender) {
        // The refresh is a method reference, so each editor on this cutscene resends its map of
        // NPC entities after the fresh-animation data changes.
        editCutscene(sender, packet.chapterId(), packet.sceneId(), packet.cutsceneId(),
                cutscene -> cutscene.setFreshAnimFromJson(packet.freshAnimJson()),
                CutsceneMakerEditorMaker::sendNpcEntityMap);
    }

    public static void setCutsceneDialogs(C2SCutsceneSetDialogs packet, Player sender) {
        // Dialogs need no refresh of open editors. The empty consumer still lets editCutscene
        // check the sender, apply the change and write the file.
        editCutscene(sender, packet.chapterId(), packet.sceneId(), packet.cutsceneId(),
                cutscene -> cutscene.setDialogsFromJson(packet.dialogsJson()), editor -> {});
    }

    public static void setCutsceneExtraTracks(C2SCutsceneSetExtraTracks packet, Player sender) {
        // Six parts are set one after another. If a later setter throws, the ones before it have
        // already changed the in-memory cutscene, and editCutscene returns without writing the
        // file.
        editCutscene(sender, packet.chapterId(), packet.sceneId(), packet.cutsceneId(), cutscene -> {
            cutscene.setParticlesFromJson(packet.particlesJson());
            cutscene.setItemDisplaysFromJson(packet.itemDisplaysJson());
            cutscene.setEntitiesFromJson(packet.entitiesJson());
            cutscene.setAnimationInstancesFromJson(packet.animationsJson());
            cutscene.setRestoreBrokenBlocks(packet.restoreBrokenBlocks());
            cutscene.setGeneral(packet.general());
        }, editor -> {
            // Extra displays are reconciled before limb poses are sent, both at each editor's
            // current tick.
            editor.reconcileExtraDisplays(editor.getCurrentTick());
            editor.sendLimbPoses(editor.getCurrentTick());
        });
    }

    public static void setCutsceneAudioTracks(C2SCutsceneSetAudioTracks packet, Player sender) {
        // Audio tracks need no live refresh; only the cutscene and its file change.
        editCutscene(sender, packet.chapterId(), packet.sceneId(), packet.cutsceneId(),
                cutscene -> cutscene.setAudioTracksFromJson(packet.audioTracksJson()), editor -> {});
    }

    public static void setCutsceneCommands(C2SCutsceneSetCommands packet, Player sender) {
        // Command actions are replaced from the JSON; open editors are not refreshed.
        editCutscene(sender, packet.chapterId(), packet.sceneId(), packet.cutsceneId(),
                cutscene -> cutscene.setCommandActionsFromJson(packet.commandActionsJson()), editor -> {});
    }

    public static void setCutsceneMarkers(C2SCutsceneSetMarkers packet, Player sender) {
        // Timeline markers are replaced from the JSON; open editors are not refreshed.
        editCutscene(sender, packet.chapterId(), packet.sceneId(), packet.cutsceneId(),
                cutscene -> cutscene.setTimelineMarkersFromJson(packet.markersJson()), editor -> {});
    }

    public static void setCutsceneClips(C2SCutsceneSetClips packet, Player sender) {
        // After the clips change, each open editor on this cutscene reloads its clips through the
        // method reference.
        editCutscene(sender, packet.chapterId(), packet.sceneId(), packet.cutsceneId(),
                cutscene -> cutscene.setClipsFromJson(packet.clipsJson()), CutsceneMakerEditorMaker::reloadClips);
    }

    /** The sender's client has the chunks of the cutscene it watches. */
    public static void cutsceneChunkWaitDone(C2SCutsceneChunkWaitDone packet, Player sender) {
        // This goes through watchedCutscene rather than the sender's own editor, so a player who
        // is only viewing another session's cutscene can also report that its chunks are ready.
        CutsceneMakerEditorMaker editor = watchedCutscene(sender);
        if (editor != null) editor.onChunkReady(sender.m_20148_());
    }

    public static void cutsceneChoiceSelected(C2SCutsceneChoiceSelected packet, Player sender) {
        CutsceneMakerEditorMaker editor = watchedCutscene(sender);
        // The choice goes to the cutscene the sender watches, own or viewed, together with the
        // sender, so the editor knows which viewer picked.
        if (editor != null) editor.onCutsceneChoiceSelected((ServerPlayer) sender, packet.index());
    }

    /** The client seeks the timeline. */
    public static void playHeadUpdate(BiCutscenePlayHeadPacket packet, Player sender) {
        // Seeking is limited to the sender's own editor; viewers of another player's cutscene
        // can't move its playhead.
        CutsceneMakerEditorMaker editor = sessions().getEditor((ServerPlayer) sender, CutsceneMakerEditorMaker.class);
        if (editor != null) editor.moveTo(packet.playhead());
    }

    /** Opens the cutscene's editor (DEVELOPMENT) or plays it (PRODUCTION); the client is told before the data. */
    public static void cutsceneState(BiCutsceneEnter packet, Player sender) {
        // Opening needs edit rights and an existing cutscene. sceneEntry has already messaged the
        // sender when the chapter, scene or cutscene is unknown.
        if (!canEdit(sender)) return;
        Cutscene cutscene = sceneEntry(sender, Cutscene.class, packet.chapterId(), packet.sceneId(), packet.cutsceneId());
        if (cutscene == null) return;
        PlayerSession session = session(sender);
        CutsceneMakerEditorMaker editor = new CutsceneMakerEditorMaker(cutscene, session, packet.environment());
        // A fresh enter packet is built from the request's ids and environment and handed to
        // openEditor. The client therefore hears it after any previous editor stopped and before
        // init sends the cutscene's data.
        openEditor(session, editor, new BiCutsceneEnter(packet.chapterId(), packet.sceneId(), packet.cutsceneId(), packet.environment()));
        // A PRODUCTION cutscene starts playing right away; any other environment calls start
        // instead.
        if (packet.environment() == NarrativeEnvironment.PRODUCTION) editor.play();
        else editor.start();
    }

    // ---- Camera angle editor ----

    public static void cameraAngleEnter(BiCameraAngleEnter packet, Player sender) {
        if (!canEdit(sender)) return;
        CameraAngle cameraAngle = sceneEntry(sender, CameraAngle.class, packet.chapterId(), packet.sceneId(), packet.cameraAngleId());
        if (cameraAngle == null) return;
        PlayerSession session = session(sender);
        // No enter packet is passed, so openEditor sends nothing itself and leaves telling the
        // client to the camera angle editor's init.
        openEditor(session, new CameraAngleMakerEditorMaker(cameraAngle, session), null);
    }

    /** The editor's views, placements and references become the angle's, and its file is written. */
    public static void cameraAngleSave(C2SCameraAngleSave packet, Player sender) {
        if (!canEdit(sender)) return;
        CameraAngle cameraAngle = sceneEntry(sender, CameraAngle.class, packet.chapterId(), packet.sceneId(), packet.cameraAngleId());
        // readable only checks that the text parses as JSON; a well-formed document of the wrong
        // shape is left to deserializeData.
        if (cameraAngle == null || !readable(sender, packet.dataJson())) return;
        // The current data is serialized first. If the file write then fails (edit returns 1),
        // deserializing it back into the same object undoes the change, so memory and disk still
        // agree.
        String old = CameraAngleSerializer.serializeData(cameraAngle);
        CameraAngleSerializer.deserializeData(packet.dataJson(), cameraAngle);
        if (NarrativeCraftFileRegistry.getInstance().edit(cameraAngle) == 1) {
            CameraAngleSerializer.deserializeData(old, cameraAngle);
            Utils.sendError(Translation.message("error.crud.edit", cameraAngle.getName()), (ServerPlayer) sender);
        }
    }

    /** Places the character where the sender stands, and answers with the placement, which the angle takes on save. */
    public static void cameraAngleCaptureCharacter(C2SCameraAngleCaptureCharacter packet, Player sender) {
        CameraAngleMakerEditorMaker editor = cameraAngleEditor(sender);
        CharacterStory character = NarrativeCraftMod.getInstance().getCharacterManager().getById(packet.characterId());
        // The placement is refused when the sender has no camera angle editor open, when the open
        // one is on a different angle than the packet names, or when the character id is unknown.
        if (editor == null || !editor.getCameraAngle().getId().equals(packet.cameraAngleId()) || character == null) {
            error(sender, "Unknown camera angle or character.");
            return;
        }
        // Each placement gets a new random id, the sender's current position and the sender's two
        // rotation values.
        CharacterPlacement placement = new CharacterPlacement(UUID.randomUUID(), character, sender.m_20182_(),
                sender.m_146908_(), sender.m_146909_());
        // The placement joins the editor and poses go out right away, but the angle's file isn't
        // written here. The client receives the placement as JSON, and the angle keeps it once the
        // client sends cameraAngleSave.
        editor.addPlacement(placement);
        editor.sendPoses();
        // The reply carries the same placement JSON that CameraAngleSerializer writes, so the
        // client can merge it into the data it will send back on save.
        Services.PACKET.sendToPlayer((ServerPlayer) sender, new S2CCameraAngleCharacterCaptured(packet.cameraAngleId(), placementJson(placement)));
    }

    public static void cameraAngleRemovePlacement(C2SCameraAngleRemovePlacement packet, Player sender) {
        CameraAngleMakerEditorMaker editor = cameraAngleEditor(sender);
        // Without an open camera angle editor the removal is ignored; an unknown placement id is
        // left to removePlacement.
        if (editor != null) editor.removePlacement(packet.placementId());
    }

    public static void cameraAngleAddTemplateReference(C2SCameraAngleAddTemplateReference packet, Player sender) {
        if (!canEdit(sender)) return;
        CameraAngle cameraAngle = sceneEntry(sender, CameraAngle.class, packet.chapterId(), packet.sceneId(), packet.cameraAngleId());
        if (cameraAngle == null) return;
        TemplateReference.SourceType sourceType;
        try {
            // valueOf matches enum constant names exactly and is case-sensitive, so a misspelled
            // source type is refused with a message instead of throwing.
            sourceType = TemplateReference.SourceType.valueOf(packet.sourceType());
        } catch (IllegalArgumentException e) {
            error(sender, "Unknown template source " + packet.sourceType() + ".");
            return;
        }
        TemplateReference reference = new TemplateReference(packet.templateReferenceId(), sourceType, packet.refId());
        // The reference is appended and the file written. On failure that same object is removed
        // again, so the list is back to its earlier contents.
        cameraAngle.getTemplateReferences().add(reference);
        if (NarrativeCraftFileRegistry.getInstance().edit(cameraAngle) == 1) {
            cameraAngle.getTemplateReferences().remove(reference);
            Utils.sendError(Translation.message("error.crud.edit", cameraAngle.getName()), (ServerPlayer) sender);
        }
    }

    public static void cameraAngleRemoveTemplateReference(C2SCameraAngleRemoveTemplateReference packet, Player sender) {
        if (!canEdit(sender)) return;
        CameraAngle cameraAngle = sceneEntry(sender, CameraAngle.class, packet.chapterId(), packet.sceneId(), packet.cameraAngleId());
        if (cameraAngle == null) return;
        // The whole list is copied before removal so that a failed write can restore it exactly,
        // in order. removeIf drops every reference carrying that id, not only the first.
        List<TemplateReference> old = new ArrayList<>(cameraAngle.getTemplateReferences());
        cameraAngle.getTemplateReferences().removeIf(reference -> reference.id().equals(packet.templateReferenceId()));
        if (NarrativeCraftFileRegistry.getInstance().edit(cameraAngle) == 1) {
            cameraAngle.getTemplateReferences().clear();
            cameraAngle.getTemplateReferences().addAll(old);
            Utils.sendError(Translation.message("error.crud.edit", cameraAngle.getName()), (ServerPlayer) sender);
        }
    }

    /** Takes the sender to where the cutscene or animation the reference points at starts. */
    public static void cameraAngleTeleportToTemplate(C2SCameraAngleTeleportToTemplate packet, Player sender) {
        CameraAngleMakerEditorMaker editor = cameraAngleEditor(sender);
        if (editor == null) return;
        Scene scene = editor.getCameraAngle().getScene();
        List<Animation> animations = new ArrayList<>();
        // Candidates are gathered in a fixed order: if a cutscene has that id, first its own
        // animations and then each subscene's in turn; an animation with the same id comes last.
        // The first candidate that has a recorded movement decides the position.
        Cutscene cutscene = scene.getManager(Cutscene.class, NarrativeManager::new).getById(packet.refId());
        if (cutscene != null) {
            animations.addAll(cutscene.getAnimations());
            cutscene.getSubscenes().forEach(subscene -> animations.addAll(subscene.getAnimations()));
        }
        Animation animation = scene.getManager(Animation.class, NarrativeManager::new).getById(packet.refId());
        if (animation != null) animations.add(animation);
        for (Animation candidate : animations) {
            Vec3 position = firstPosition(candidate);
            // Animations with no movement action are skipped, so one without a position does not
            // stop the search.
            if (position == null) continue;
            ((ServerPlayer) sender).f_8906_.m_9774_(position.f_82479_, position.f_82480_, position.f_82481_, sender.m_146908_(), sender.m_146909_());
            return;
        }
        // Reached when no candidate was found, or when none of them had a position.
        error(sender, "The template has no position to go to.");
    }

    public static void cameraAngleSetEntityPose(C2SCameraAngleSetEntityPose packet, Player sender) {
        CameraAngleMakerEditorMaker editor = cameraAngleEditor(sender);
        // A missing editor or an unknown placement both leave body null, and the packet is then
        // ignored without a message.
        Entity body = editor == null ? null : editor.getEntity(packet.placementId());
        if (body != null) body.m_20124_(packet.pose());
    }

    public static void cameraAngleSetBonePoses(C2SCameraAngleSetBonePoses packet, Player sender) {
        CameraAngleMakerEditorMaker editor = cameraAngleEditor(sender);
        CharacterPlacement placement = editor == null ? null : editor.getPlacement(packet.placementId());
        // Bone poses are applied only for an existing placement and JSON that parses. The age from
        // the packet is passed along with them.
        if (placement == null || !readable(sender, packet.bonePosesJson())) return;
        editor.setBonePoses(placement, packet.bonePosesJson(), packet.age());
    }

    public static void cameraAngleSetPlacementItems(C2SCameraAngleSetPlacementItems packet, Player sender) {
        CameraAngleMakerEditorMaker editor = cameraAngleEditor(sender);
        // The pattern match keeps only living entities. The equipment is parsed by
        // CharacterEquipment and applied to that body.
        if (editor != null && editor.getEntity(packet.placementId()) instanceof LivingEntity body) {
            CharacterEquipment.fromJson(packet.equipmentJson()).applyAuthoritative(body);
        }
    }

    // ---- Eyes ----

    public static void cameraAngleSetEyes(C2SCameraAngleSetEyes packet, Player sender) {
        CameraAngleMakerEditorMaker editor = cameraAngleEditor(sender);
        CharacterPlacement placement = editor == null ? null : editor.getPlacement(packet.placementId());
        // The eyes are parsed before the null check, so bad JSON gets its message even when there
        // is no editor or placement.
        EyesConfig eyes = eyes(sender, packet.eyesJson());
        if (placement == null || eyes == null) return;
        placement.setEyes(eyes);
        // After the placement takes the eyes, poses are resent so the change shows right away.
        editor.sendPoses();
    }

    public static void setCutsceneEyes(C2SCutsceneSetEyes packet, Player sender) {
        CutsceneMakerEditorMaker editor = cutsceneEditor(sender);
        // Cutscene eye edits go to the sender's own editor only; without one they are ignored
        // without a message.
        if (editor != null) editor.setEyes(packet.characterId(), packet.eyesJson());
    }

    public static void recordEyeKeyframe(C2SCutsceneRecordEyeKeyframe packet, Player sender) {
        CutsceneMakerEditorMaker editor = cutsceneEditor(sender);
        // The editor records a keyframe for the character with the easing the client chose.
        if (editor != null) editor.recordEyeKeyframe(packet.characterId(), packet.easing());
    }

    public static void clearEyeKeyframes(C2SCutsceneClearEyeKeyframes packet, Player sender) {
        CutsceneMakerEditorMaker editor = cutsceneEditor(sender);
        // Clears that character's eye keyframes in the sender's editor.
        if (editor != null) editor.clearEyeKeyframes(packet.characterId());
    }

    public static void removeEyeKeyframe(C2SCutsceneRemoveEyeKeyframe packet, Player sender) {
        CutsceneMakerEditorMaker editor = cutsceneEditor(sender);
        // Removes one eye keyframe of that character; which one is up to the editor.
        if (editor != null) editor.removeEyeKeyframe(packet.characterId());
    }

    public static void copyEyeKeyframes(C2SCutsceneCopyEyeKeyframes packet, Player sender) {
        CutsceneMakerEditorMaker editor = cutsceneEditor(sender);
        if (editor == null) return;
        try {
            // Any RuntimeException from the copy, such as bad tick data, is turned into a message
            // to the sender rather than escaping the handler.
            editor.copyEyeKeyframes(packet.sourceTicks(), packet.delta(), packet.paste());
        } catch (RuntimeException e) {
            error(sender, "Could not read the eye keyframes to copy.");
        }
    }

    /** A character's own eyes, kept in its file and sent to every player. */
    public static void setCharacterEyes(C2SSetCharacterEyes packet, Player sender) {
        if (!canEdit(sender)) return;
        CharacterStory character = character(sender, packet.targetId());
        EyesConfig eyes = eyes(sender, packet.eyesJson());
        if (character == null || eyes == null) return;
        // The previous global eyes are kept so a failed file write can put them back before the
        // error is shown.
        EyesConfig old = character.getGlobalEyes();
        character.setGlobalEyes(eyes);
        if (NarrativeCraftFileRegistry.getInstance().edit(character) == 1) {
            character.setGlobalEyes(old);
            Utils.sendError(Translation.message("error.crud.edit", character.getName()), (ServerPlayer) sender);
            return;
        }
        // What is broadcast is re-serialized from the parsed EyesConfig, not the raw JSON, so
        // every player gets the form the server understood.
        UtilsServer.broadcastPacket(new S2CCharacterGlobalEyes(character.getId(), eyes.toJson().toString()));
    }

    public static void saveEyePreset(C2SSaveEyePreset packet, Player sender) {
        if (!canEdit(sender)) return;
        EyesConfig eyes = eyes(sender, packet.eyesJson());
        if (eyes == null) return;
        // The eyes are checked before the name, so a request with bad eyes and a blank name only
        // reports the eyes.
        if (packet.name() == null || packet.name().isBlank()) {
            error(sender, "An eye preset needs a name.");
            return;
        }
        // Presets are stored by name, and the whole preset snapshot, not only the new one, is sent
        // to every player.
        EyePresetStore.save(packet.name(), eyes);
        UtilsServer.broadcastPacket(new S2CEyePresets(EyePresetStore.snapshotJson()));
    }

    public static void uploadEyeTexture(C2SUploadEyeTexture packet, Player sender) {
        if (!canEdit(sender)) return;
        // ServerEyeTextures.write reports success as a boolean. The broadcast uses the sanitized
        // name, matching the name the texture was stored under.
        if (!ServerEyeTextures.write(packet.kind(), packet.name(), packet.png())) {
            error(sender, "Could not save the eye texture " + packet.name() + ".");
            return;
        }
        UtilsServer.broadcastPacket(new S2CEyeTexture(packet.kind(), ServerEyeTextures.sanitize(packet.name()), packet.png()));
    }

    // ---- Interactions and no pass zones ----

    public static void interactionEnter(BiInteractionEnter packet, Player sender) {
        if (!canEdit(sender)) return;
        Interaction interaction = sceneEntry(sender, Interaction.class, packet.chapterId(), packet.sceneId(), packet.interactionId());
        if (interaction == null) return;
        PlayerSession session = session(sender);
        // Any open editor is stopped and cleared before both branches, so entering in PRODUCTION
        // also leaves the editor that was open.
        if (session.getEditor() != null) session.getEditor().stop();
        session.setEditor(null);
        if (packet.environment() == NarrativeEnvironment.PRODUCTION) {
            // PRODUCTION enters the interaction through UtilsServer as the story would; any other
            // environment opens its editor.
            UtilsServer.enterInteraction(session, interaction);
        } else {
            openEditor(session, new InteractionMakerEditorMaker(interaction, session, packet.environment()), null);
        }
    }

    public static void interactionSave(C2SInteractionSave packet, Player sender) {
        if (!canEdit(sender)) return;
        InteractionMakerEditorMaker editor = sessions().getEditor((ServerPlayer) sender, InteractionMakerEditorMaker.class);
        // A save is accepted only for the interaction whose editor the sender has open, checked by
        // id.
        if (editor == null || !editor.getInteraction().getId().equals(packet.interactionId())) {
            error(sender, "This interaction's editor isn't open.");
            return;
        }
        // save reports failure as false, and the sender then gets the translated edit error.
        if (!editor.save(packet.dataJson())) {
            Utils.sendError(Translation.message("error.crud.edit", editor.getInteraction().getName()), (ServerPlayer) sender);
        }
    }

    /** Opens the group's editor on the client with its zones. */
    public static void noPassZoneEnter(BiNoPassZoneEnter packet, Player sender) {
        if (!canEdit(sender)) return;
        NoPassZoneGroup group = sceneEntry(sender, NoPassZoneGroup.class, packet.getChapterId(), packet.getSceneId(), packet.getGroupId());
        if (group == null) return;
        // Two packets go in this order: the enter packet built from the group and its environment,
        // then the group's zones serialized as editor data.
        Services.PACKET.sendToPlayer((ServerPlayer) sender, new BiNoPassZoneEnter(group, packet.getEnvironment()));
        Services.PACKET.sendToPlayer((ServerPlayer) sender, new S2CNoPassZoneEditorData(group.getId(), NoPassZoneSerializer.serializeData(group)));
    }

    public static void noPassZoneSave(C2SNoPassZoneSave packet, Player sender) {
        if (!canEdit(sender)) return;
        NoPassZoneGroup group = sceneEntry(sender, NoPassZoneGroup.class, packet.getChapterId(), packet.getSceneId(), packet.getGroupId());
        if (group == null || !readable(sender, packet.getDataJson())) return;
        // A copy of the current zones is kept before deserializeInto changes the group, so a
        // failed write can restore them in their earlier order.
        List<NoPassZone> old = new ArrayList<>(group.getZones());
        NoPassZoneDeserializer.deserializeInto(packet.getDataJson(), group);
        if (NarrativeCraftFileRegistry.getInstance().edit(group) == 1) {
            group.getZones().clear();
            group.getZones().addAll(old);
            Utils.sendError(Translation.message("error.crud.edit", group.getName()), (ServerPlayer) sender);
        }
    }

    /** A copy of the group, zones included, in the target scene under the new name. */
    public static void noPassZonePaste(C2SNoPassZonePaste packet, Player sender) {
        if (!canEdit(sender)) return;
        NoPassZoneGroup source = sceneEntry(sender, NoPassZoneGroup.class, packet.getSourceChapterId(), packet.getSourceSceneId(), packet.getSourceGroupId());
        Scene target = scene(sender, packet.getTargetChapterId(), packet.getTargetSceneId());
        // The new name must be free in the target scene's no pass zone manager. freeName messages
        // the sender when it is blank or taken.
        if (source == null || target == null || !freeName(sender, target.getNoPassZoneManager(), packet.getNewName())) return;
        // The copy gets a new random id and the trimmed name, and takes the source's description.
        NoPassZoneGroup copy = new NoPassZoneGroup(UUID.randomUUID(), packet.getNewName().trim(), source.getDescription(), target);
        for (NoPassZone zone : source.getZones()) {
            // Each zone is rebuilt field by field (name, type, both corners, stitch name and
            // message), so the copy's zone list holds its own NoPassZone objects.
            NoPassZone zoneCopy = new NoPassZone(zone.getName(), zone.getType(), zone.getCorner1(), zone.getCorner2());
            zoneCopy.setStitchName(zone.getStitchName());
            zoneCopy.setMessage(zone.getMessage());
            copy.getZones().add(zoneCopy);
        }
        // The file is created before the group joins the target manager, so a failed create leaves
        // the scene without the copy.
        if (NarrativeCraftFileRegistry.getInstance().create(copy) == 1) {
            Utils.sendError(Translation.message("error.crud.add", copy.getName()), (ServerPlayer) sender);
            return;
        }
        target.getNoPassZoneManager().add(copy);
        // Every player learns of the new group through the same add packet that narrativeEntry
        // broadcasts.
        UtilsServer.broadcastPacket(BiSyncNarrativeEntryPacket.add(copy.getId(), copy.toPayload()));
    }

    // ---- Story ----

    public static void inkActionFinished(C2SInkActionFinished packet, Player sender) {
        StoryHandler storyHandler = storyHandler(sender);
        // The ink tag handler is told which player finished which action instance.
        if (storyHandler != null) storyHandler.getInkTagHandler().onClientFinished(sender.m_20148_(), packet.instanceId());
    }

    /**
     * A click through a dialog: the one of the cutscene the sender watches, else the story's line, which goes on
     * only for the player whose session drives the story.
     */
    public static void dialogueFinished(C2SDialogueFinished packet, Player sender) {
        CutsceneMakerEditorMaker editor = watchedCutscene(sender);
        // A cutscene dialog wins only while it is showing; otherwise the click goes to the story.
        if (editor != null && editor.isDialogShowing()) {
            editor.onDialogAck();
            return;
        }
        StoryHandler storyHandler = storyHandler(sender);
        // This is an identity check: the handler's session must be the very session object of the
        // sender, so other players' clicks don't move the line on.
        if (storyHandler != null && storyHandler.getPlayerSession() == session(sender)) storyHandler.onDialogueFinished();
    }

    /** In a party's vote the pick is a ballot; the story goes on once the vote is won. */
    public static void choiceSelected(C2SChoiceSelected packet, Player sender) {
        StoryHandler storyHandler = storyHandler(sender);
        if (storyHandler == null) return;
        NarrativeParty party = party();
        // The vote path applies only when the party runs this same handler and is voting. The
        // story moves on only when onVote returns a winner index of 0 or more.
        if (party.getStoryHandler() == storyHandler && party.isVoting()) {
            int winner = party.onVote((ServerPlayer) sender, packet.index());
            if (winner >= 0) storyHandler.onChoiceSelected(winner);
        } else {
            // Outside a party vote the sender's pick is applied directly.
            storyHandler.onChoiceSelected(packet.index());
        }
    }

    /** An interaction point plays its stitch; a one-time point plays once. */
    public static void playStitch(C2SPlayStitchStory packet, Player sender) {
        StoryHandler storyHandler = storyHandler(sender);
        if (storyHandler == null) {
            error(sender, "No story is playing.");
            return;
        }
        // A one-time point already used by this story is skipped silently; otherwise its id is
        // recorded before the stitch plays.
        if (packet.oneTime()) {
            if (storyHandler.hasAlreadyInteracted(packet.interactionId())) return;
            storyHandler.addInteractionId(packet.interactionId());
        }
        storyHandler.playStitch(packet.stitchName());
    }

    /** From the main screen: a new story, the saved one, or a given ink path. */
    public static void playStory(C2SPlayStory packet, Player sender) {
        PlayerSession session = session(sender);
        // A sender without a session is ignored without a message.
        if (session == null) return;
        if (session.getStoryHandler() != null) {
            error(sender, "A story is already playing.");
            return;
        }
        // The handler is built with the session. The already-playing check above reads the
        // session's handler, so a failed start must not leave one behind.
        StoryHandler storyHandler = new StoryHandler(session);
        try {
            if (packet.stitchName().isPresent()) {
                storyHandler.start(packet.stitchName().get());
            } else if (!packet.fromSave()) {
                storyHandler.startNewGame();
            } else if (!storyHandler.startFromSave()) {
                error(sender, "There is no saved story.");
            }
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.error("Failed to start the story", e);
            // On an exception the session's handler is cleared, so a later playStory isn't refused
            // as already playing.
            session.setStoryHandler(null);
            error(sender, "Failed to start the story: " + e.getMessage());
        }
    }

    /** The player leaves the story; it is saved first, so that the main menu's Continue plays on from there. */
    public static void stopStory(C2SStopStory packet, Player sender) {
        StoryHandler storyHandler = storyHandler(sender);
        if (storyHandler != null) {
            // save(false) runs before stop, so the position is stored while the handler still
            // holds it.
            storyHandler.save(false);
            storyHandler.stop();
        }
        // The main screen opens on request whether or not a story was playing.
        if (packet.showMainScreen()) UtilsServer.openMainScreenToPlayer((ServerPlayer) sender);
    }

    public static void changeGamemode(C2SChangeGamemodePacket packet, Player sender) {
        if (!canEdit(sender)) return;
        // The game mode change goes through the session, which canEdit has just confirmed exists.
        session(sender).changeGameMode(packet.gameType());
    }

    // ---- Main screen ----

    /** Tells the client to open the main screen editor, then sends it the main screen. */
    public static void enterMainScreen(BiMainScreenEnter packet, Player sender) {
        if (!canEdit(sender)) return;
        // The same enter instance is echoed back first, then the main screen data follows.
        Services.PACKET.sendToPlayer((ServerPlayer) sender, BiMainScreenEnter.INSTANCE);
        sendMainScreen(sender);
    }

    public static void mainScreenSave(C2SMainScreenSave packet, Player sender) {
        // Edit rights and JSON that parses are both required before the main screen changes.
        if (!canEdit(sender) || !readable(sender, packet.dataJson())) return;
        CameraAngle mainScreen = NarrativeCraftMod.getInstance().getMainScreenData();
        // The main screen uses the same keep, apply and restore pattern as a camera angle, but
        // saveMainScreen writes it, and it returns 1 on failure.
        String old = CameraAngleSerializer.serializeData(mainScreen);
        CameraAngleSerializer.deserializeData(packet.dataJson(), mainScreen);
        if (NarrativeEntryInit.saveMainScreen(mainScreen) == 1) {
            CameraAngleSerializer.deserializeData(old, mainScreen);
            Utils.sendError(Translation.message("error.crud.edit", mainScreen.getName()), (ServerPlayer) sender);
        }
    }

    /** Places the character on the main screen where the sender stands. */
    public static void mainScreenCaptureCharacter(C2SMainScreenCaptureCharacter packet, Player sender) {
        if (!canEdit(sender)) return;
        CharacterStory character = NarrativeCraftMod.getInstance().getCharacterManager().getById(packet.characterId());
        if (character == null) {
            error(sender, "Unknown character.");
            return;
        }
        CameraAngle mainScreen = NarrativeCraftMod.getInstance().getMainScreenData();
        CharacterPlacement placement = new CharacterPlacement(UUID.randomUUID(), character, sender.m_20182_(),
                sender.m_146908_(), sender.m_146909_());
        // Unlike a camera angle capture, the placement is saved immediately. A failed save removes
        // that same object again.
        mainScreen.getCharacterPlacements().add(placement);
        if (NarrativeEntryInit.saveMainScreen(mainScreen) == 1) {
            mainScreen.getCharacterPlacements().remove(placement);
            Utils.sendError(Translation.message("error.crud.edit", mainScreen.getName()), (ServerPlayer) sender);
            return;
        }
        // The refreshed main screen goes back to the sender only after a successful save.
        sendMainScreen(sender);
    }

    private static void sendMainScreen(Player sender) {
        // The whole main screen is serialized on each send.
        Services.PACKET.sendToPlayer((ServerPlayer) sender, new S2CMainScreenData(
                CameraAngleSerializer.serializeData(NarrativeCraftMod.getInstance().getMainScreenData())));
    }

    // ---- Characters ----

    /** Each player's dialog editor preview body, replaced when the editor opens again. */
    private static final Map<UUID, FakePlayer> DIALOG_PREVIEWS = new HashMap<>();

    /** Spawns the character's body where the sender stands, for the dialog editor's preview. */
    public static void enterDialogEditor(C2SEnterDialogEditor packet, Player sender) {
        if (!canEdit(sender)) return;
        CharacterStory character = character(sender, packet.targetId());
        if (character == null) return;
        ServerLevel level = ((ServerPlayer) sender).m_284548_();
        // The body's profile takes the character's id and name.
        FakePlayer npc = new FakePlayer(level, new GameProfile(character.getId(), character.getName()), true);
        npc.m_146884_(sender.m_20182_());
        level.m_7967_(npc);
        // put returns the body this sender had before, which is then discarded. So each player
        // keeps at most one preview body, and only the newest stays in the level.
        FakePlayer previous = DIALOG_PREVIEWS.put(sender.m_20148_(), npc);
        if (previous != null) previous.m_142687_(Entity.RemovalReason.DISCARDED);
        // The client is told which entity was spawned, so the dialog editor can preview that body.
        Services.PACKET.sendToPlayer((ServerPlayer) sender, new S2CDialogEditorEntitySpawned(npc.m_19879_()));
    }

    /** The skin is kept beside the character's file and sent to every player. */
    public static void importCharacterSkin(C2SImportCharacterSkin packet, Player sender) {
        if (!canEdit(sender)) return;
        CharacterStory character = character(sender, packet.targetId());
        if (character == null) return;
        // An empty byte array is refused before anything is written.
        if (packet.skinBytes().length == 0) {
            error(sender, "The skin is empty.");
            return;
        }
        try {
            // The skin's path comes from the character; its parent folders are created before the
            // write.
            File skin = character.getSkinFile();
            skin.getParentFile().mkdirs();
            Files.write(skin.toPath(), packet.skinBytes());
        } catch (IOException e) {
            NarrativeCraftMod.LOGGER.error("Could not write the skin of {}", character.getName(), e);
            Utils.sendError(Translation.message("error.crud.edit", character.getName()), (ServerPlayer) sender);
            return;
        }
        // The broadcast only follows a successful write. The server's player list is copied into a
        // new ArrayList first, and the character is passed along so its skin can be sent.
        UtilsServer.broadcastCharacterSkin(new ArrayList<>(NarrativeCraftMod.getInstance().getServer().m_6846_().m_11314_()), character);
    }

    /** The equipment is kept beside the character's file. */
    public static void setCharacterEquipment(C2SSetCharacterEquipment packet, Player sender) {
        if (!canEdit(sender)) return;
        CharacterStory character = character(sender, packet.targetId());
        if (character == null) return;
        // The JSON goes through CharacterEquipment and back, so only what that class reads is
        // written to the file.
        String json = CharacterEquipment.fromJson(packet.equipmentJson()).toJson();
        try {
            Files.writeString(equipmentFile(character).toPath(), json, StandardCharsets.UTF_8);
        } catch (IOException e) {
            NarrativeCraftMod.LOGGER.error("Could not write the equipment of {}", character.getName(), e);
            Utils.sendError(Translation.message("error.crud.edit", character.getName()), (ServerPlayer) sender);
        }
    }

    public static void requestCharacterEquipment(C2SRequestCharacterEquipment packet, Player sender) {
        CharacterStory character = character(sender, packet.targetId());
        if (character == null) return;
        // An absent file or a read error answers with {}. So once the character is found, the
        // sender always gets a reply.
        String json = "{}";
        try {
            File file = equipmentFile(character);
            if (file.isFile()) json = Files.readString(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            NarrativeCraftMod.LOGGER.warn("Could not read the equipment of {}", character.getName(), e);
        }
        Services.PACKET.sendToPlayer((ServerPlayer) sender, new S2CCharacterEquipmentData(packet.targetId(), json));
    }

    private static File equipmentFile(CharacterStory character) {
        // equipment.json sits in the same folder as the character's entry file.
        return new File(NarrativeCraftFileRegistry.getInstance().entryFile(character).getParentFile(), "equipment.json");
    }

    // ---- Recording captures: the client's model poses become actions of the sender's recording ----

    public static void playerAnimCapture(C2SPlayerAnimCapture packet, Player sender) {
        // The pose bytes are decoded inside the lambda, so a decoding error is caught in
        // addToRecording.
        addToRecording(sender, tick -> new PlayerAnimAction(tick, PlayerAnimPose.fromBytes(packet.pose())));
    }

    public static void epicFightCapture(C2SEpicFightCapture packet, Player sender) {
        // The Epic Fight state is decoded from bytes the same way, inside the lambda.
        addToRecording(sender, tick -> new EpicFightAnimAction(tick, EpicFightAnimState.fromBytes(packet.state())));
    }

    private static void addToRecording(Player sender, IntFunction<AbstractAction> action) {
        // Captures are dropped unless the sender has a recording that is currently recording.
        Recording recording = NarrativeCraftMod.getInstance().getRecordingManager().getRecording((ServerPlayer) sender);
        if (recording == null || !recording.isRecording()) return;
        try {
            // The client sends its pose each tick; a pose is kept only when it changed.
            AbstractAction captured = action.apply(recording.getTick());
            recording.getRecordingEntityData(sender).addSample(captured.getId(), captured);
        } catch (RuntimeException e) {
            // A capture that can't be decoded is logged and dropped; the sender gets no message.
            NarrativeCraftMod.LOGGER.warn("Dropped an unreadable capture from {}", sender.m_7755_().getString(), e);
        }
    }

    // ---- Entries ----

    /**
     * A client's add, edit or delete of an entry. No pass zone groups go through their editor; a cutscene, a
     * subscene, an animation, or what a {@link NewEntryPayload} names can be added; any entry is renamed, described or
     * deleted by its id, a cutscene's animations and subscenes, a subscene's animations, an animation's character and a
     * character's main flag follow its payload. Every player learns of the change.
     */
    public static void narrativeEntry(BiSyncNarrativeEntryPacket packet, Player sender) {
        if (!canEdit(sender)) return;
        UUID id = packet.entryId();
        NarrativeEntryPayload payload = packet.entry();
        // A delete may carry no name; adds and edits need a non-blank one.
        if (packet.action() != NarrativeEntryAction.DELETE && (payload.getName() == null || payload.getName().isBlank())) {
            error(sender, "An entry needs a name.");
            return;
        }
        // No pass zone payloads are handed whole to a new NoPassZoneEditor for each of the three
        // actions, and nothing further happens here.
        if (payload instanceof NoPassZonePayload zonePayload) {
            NoPassZoneEditor editor = new NoPassZoneEditor();
            switch (packet.action()) {
                case ADD -> editor.add(id, zonePayload, sender.m_20148_());
                case EDIT -> editor.edit(id, zonePayload, sender.m_20148_());
                case DELETE -> editor.delete(id, zonePayload, sender.m_20148_());
            }
            return;
        }
        if (packet.action() == NarrativeEntryAction.ADD) {
            // Adds take their own path, because the entry does not exist yet.
            addEntry(sender, id, payload);
            return;
        }
        // Edits and deletes look the entry up by id alone, across characters, chapters, scenes and
        // scene entries.
        Found found = find(id);
        if (found == null) {
            error(sender, "Unknown entry " + id + ".");
            return;
        }
        NarrativeEntry<?> entry = found.entry();
        NarrativeCraftFileRegistry registry = NarrativeCraftFileRegistry.getInstance();
        if (packet.action() == NarrativeEntryAction.DELETE) {
            // The file is deleted first. Only if that succeeds is the entry removed from its
            // manager and the deletion broadcast.
            if (registry.delete(entry) == 1) {
                Utils.sendError(Translation.message("error.crud.delete", entry.getName()), (ServerPlayer) sender);
                return;
            }
            found.remove();
            UtilsServer.broadcastPacket(BiSyncNarrativeEntryPacket.delete(id, entry.toPayload()));
            return;
        }
        // A rename may not take the name of another entry of the same list, whose file it would overwrite.
        NarrativeEntry<?> namesake = found.manager().getByFileName(payload.getName().trim());
        // Finding the entry itself is allowed, so an edit that only changes the description passes
        // this check.
        if (namesake != null && namesake != entry) {
            error(sender, "The name " + payload.getName().trim() + " is already taken.");
            return;
        }
        // Old values are captured per type before anything changes, so a failed write can restore
        // every field that may change. The lists are copied because assign and the clear below
        // replace or empty the live ones.
        String oldName = entry.getName();
        String oldDescription = entry.getDescription();
        // Cutscenes and subscenes share one saved animation list, chosen by the nested type test;
        // any other type stores null.
        List<Animation> oldAnimations = entry instanceof Cutscene cutscene ? new ArrayList<>(cutscene.getAnimations())
                : entry instanceof Subscene subscene ? new ArrayList<>(subscene.getAnimations()) : null;
        List<Subscene> oldSubscenes = entry instanceof Cutscene cutscene ? new ArrayList<>(cutscene.getSubscenes()) : null;
        CharacterStory oldCharacter = entry instanceof Animation animation ? animation.getCharacterStory() : null;
        CharacterStory.MainCharacterAttribute oldMain = entry instanceof CharacterStory character ? character.getMainCharacterAttribute() : null;
        entry.setName(payload.getName().trim());
        entry.setDescription(payload.getDescription());
        // Each type-specific part applies only when both the entry and the payload are of the
        // matching type, so a plain payload only renames and redescribes.
        if (entry instanceof Cutscene cutscene && payload instanceof CutscenePayload cutscenePayload) {
            assign(cutscene, cutscenePayload);
        }
        if (entry instanceof Subscene subscene && payload instanceof SubscenePayload subscenePayload) {
            // The subscene's animations are replaced in place with those of its own scene; ids
            // that aren't found there are left out.
            subscene.getAnimations().clear();
            subscene.getAnimations().addAll(animations(subscene.getScene(), subscenePayload.getAnimationIds()));
        }
        if (entry instanceof Animation animation && payload instanceof AnimationPayload animationPayload) {
            // An unknown character id leaves the animation with a null character, since getById
            // gives null.
            animation.setCharacterStory(NarrativeCraftMod.getInstance().getCharacterManager().getById(animationPayload.getCharacterId()));
        }
        if (entry instanceof CharacterStory character && payload instanceof CharacterPayload characterPayload) {
            // The main flag is replaced by a new attribute holding the payload's value.
            character.setMainCharacterAttribute(new CharacterStory.MainCharacterAttribute(characterPayload.isMainCharacter()));
        }
        // When the write fails, every field that may have changed is reset, and the error names
        // the requested name.
        if (registry.edit(entry) == 1) {
            entry.setName(oldName);
            entry.setDescription(oldDescription);
            if (entry instanceof CharacterStory character) character.setMainCharacterAttribute(oldMain);
            if (entry instanceof Cutscene cutscene) {
                cutscene.setAnimations(oldAnimations);
                cutscene.setSubscenes(oldSubscenes);
            }
            if (entry instanceof Subscene subscene) {
                subscene.getAnimations().clear();
                subscene.getAnimations().addAll(oldAnimations);
            }
            if (entry instanceof Animation animation) animation.setCharacterStory(oldCharacter);
            Utils.sendError(Translation.message("error.crud.edit", payload.getName()), (ServerPlayer) sender);
            return;
        }
        // The broadcast carries the entry's own payload after the change, not the client's, so
        // every player sees the trimmed name and the resolved lists.
        UtilsServer.broadcastPacket(BiSyncNarrativeEntryPacket.edit(id, entry.toPayload()));
    }

    private static void addEntry(Player sender, UUID id, NarrativeEntryPayload payload) {
        NarrativeEntry<?> entry;
        NarrativeManager<?> manager;
        // The payload type picks the entry built, its manager and its parent lookup. Cutscene,
        // subscene and animation payloads carry their own chapter and scene ids.
        if (payload instanceof CutscenePayload cutscenePayload) {
            Scene scene = scene(sender, cutscenePayload.getChapterId(), cutscenePayload.getSceneId());
            if (scene == null) return;
            Cutscene cutscene = new Cutscene(id, payload.getName().trim(), payload.getDescription(), scene);
            // assign resolves the animation and subscene ids against the new cutscene's scene.
            assign(cutscene, cutscenePayload);
            entry = cutscene;
            manager = scene.getManager(Cutscene.class, NarrativeManager::new);
        } else if (payload instanceof SubscenePayload subscenePayload) {
            Scene scene = scene(sender, subscenePayload.getChapterId(), subscenePayload.getSceneId());
            if (scene == null) return;
            // The subscene gets the scene's animations for the payload ids; unknown ids are left
            // out.
            entry = new Subscene(id, payload.getName().trim(), payload.getDescription(), scene,
                    animations(scene, subscenePayload.getAnimationIds()));
            manager = scene.getManager(Subscene.class, NarrativeManager::new);
        } else if (payload instanceof AnimationPayload animationPayload) {
            // A new animation is the saved recording of its name, played by the character picked.
            Scene scene = scene(sender, animationPayload.getChapterId(), animationPayload.getSceneId());
            if (scene == null) return;
            String name = payload.getName().trim();
            // A load that throws is logged and leaves recording null, so both a missing recording
            // and a read error end in the same message.
            List<RecordingData> recording = null;
            try {
                recording = NarrativeCraftMod.getInstance().getRecordingManager().load(name);
            } catch (IOException e) {
                NarrativeCraftMod.LOGGER.error("Couldn't read recording {}", name, e);
            }
            if (recording == null) {
                error(sender, "There is no recording named '" + name + "'.");
                return;
            }
            entry = new Animation(id, name, payload.getDescription(), scene,
                    NarrativeCraftMod.getInstance().getCharacterManager().getById(animationPayload.getCharacterId()), recording);
            manager = scene.getManager(Animation.class, NarrativeManager::new);
        } else if (payload instanceof NewEntryPayload newEntry) {
            NarrativeCraftMod mod = NarrativeCraftMod.getInstance();
            String name = payload.getName().trim();
            // The kind string must match exactly one of these names; anything else is refused.
            switch (newEntry.getKind()) {
                case "CharacterStory" -> {
                    // A new character starts as CHARACTER with the WIDE model and false as its
                    // last argument.
                    entry = new CharacterStory(id, name, payload.getDescription(), CharacterType.CHARACTER, PlayerSkin.Model.WIDE, false);
                    manager = mod.getCharacterManager();
                }
                case "Chapter" -> {
                    manager = mod.getChapterManager();
                    // The new chapter's index is the highest existing one plus one. For example
                    // indexes 1, 2 and 5 give 6, and with no chapters it is 0 + 1 = 1.
                    entry = new Chapter(id, name, payload.getDescription(),
                            mod.getChapterManager().getList().stream().mapToInt(Chapter::getIndex).max().orElse(0) + 1);
                }
                case "Scene" -> {
                    // A scene needs an existing chapter, and it goes into that chapter's scene
                    // manager.
                    Chapter chapter = mod.getChapterManager().getById(newEntry.getChapterId());
                    if (chapter == null) {
                        error(sender, "Unknown chapter.");
                        return;
                    }
                    entry = new Scene(id, name, payload.getDescription(), chapter);
                    manager = chapter.getSceneManager();
                }
                case "CameraAngle", "Interaction" -> {
                    Scene scene = scene(sender, newEntry.getChapterId(), newEntry.getSceneId());
                    if (scene == null) return;
                    // Camera angles and interactions share the scene lookup; the kind string
                    // chooses the class and the manager.
                    boolean angle = newEntry.getKind().equals("CameraAngle");
                    entry = angle ? new CameraAngle(id, name, payload.getDescription(), scene) : new Interaction(id, name, payload.getDescription(), scene);
                    manager = angle ? scene.getManager(CameraAngle.class, NarrativeManager::new) : scene.getManager(Interaction.class, NarrativeManager::new);
                }
                default -> {
                    error(sender, "This entry can't be added from here.");
                    return;
                }
            }
        } else {
            error(sender, "This entry can't be added from here.");
            return;
        }
        // The name is checked only once the entry is built, against the manager it would join.
        if (!freeName(sender, manager, entry.getName())) return;
        // The file is created before the entry joins its manager, so a failed create leaves
        // nothing in memory.
        if (NarrativeCraftFileRegistry.getInstance().create(entry) == 1) {
            Utils.sendError(Translation.message("error.crud.add", entry.getName()), (ServerPlayer) sender);
            return;
        }
        add(manager, entry);
        // A new chapter or scene gets its ink file and its place in main.ink.
        if (entry instanceof Chapter || entry instanceof Scene) {
            try {
                // A failure here is only logged: the entry stays added and is still broadcast.
                InkFileGenerator.generateInkFiles();
            } catch (IOException e) {
                NarrativeCraftMod.LOGGER.error("Could not write the ink files", e);
            }
        }
        // Every player learns of the new entry with the payload the entry itself produces.
        UtilsServer.broadcastPacket(BiSyncNarrativeEntryPacket.add(id, entry.toPayload()));
    }

    /** The cutscene plays the payload's animations and subscenes of its scene. */
    private static void assign(Cutscene cutscene, CutscenePayload payload) {
        // Subscenes are resolved by id in the cutscene's own scene; ids with no match are dropped.
        NarrativeManager<Subscene> subscenes = cutscene.getScene().getManager(Subscene.class, NarrativeManager::new);
        cutscene.setAnimations(animations(cutscene.getScene(), payload.getAnimationIds()));
        cutscene.setSubscenes(payload.getSubsceneIds().stream().map(subscenes::getById).filter(Objects::nonNull).toList());
    }

    /** The scene's animations of these ids; unknown ones are left out. */
    private static List<Animation> animations(Scene scene, List<UUID> ids) {
        // The result follows the order of the ids, skips unknown ones and keeps repeats, so an id
        // listed twice gives the animation twice.
        NarrativeManager<Animation> animations = scene.getManager(Animation.class, NarrativeManager::new);
        return ids.stream().map(animations::getById).filter(Objects::nonNull).toList();
    }

    /** An entry and the manager that holds it. */
    private record Found(NarrativeEntry<?> entry, NarrativeManager<?> manager) {
        /**
         * The manager's element type is a wildcard, so a raw cast is needed to pass the entry back
         * to remove.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        void remove() {
            ((NarrativeManager) manager).remove(entry);
        }
    }

    /**
     * The same raw cast lets an entry of any type be added to its wildcard manager.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void add(NarrativeManager<?> manager, NarrativeEntry<?> entry) {
        ((NarrativeManager) manager).add(entry);
    }

    /** The entry of that id: a character, a chapter, a scene or an entry of a scene. */
    private static Found find(UUID id) {
        NarrativeCraftMod mod = NarrativeCraftMod.getInstance();
        // The search order is characters, then chapters, then each chapter's scenes, then each
        // scene kind within each scene; the first match wins.
        if (mod.getCharacterManager().getById(id) != null) return new Found(mod.getCharacterManager().getById(id), mod.getCharacterManager());
        for (Chapter chapter : mod.getChapterManager().getList()) {
            if (chapter.getId().equals(id)) return new Found(chapter, mod.getChapterManager());
            for (Scene scene : chapter.getSceneManager().getList()) {
                if (scene.getId().equals(id)) return new Found(scene, chapter.getSceneManager());
                // Every scene kind the registry knows is checked, so new kinds registered there
                // are found without changes here.
                for (SceneKind<?> kind : NarrativeCraftFileRegistry.getInstance().getSceneKinds()) {
                    NarrativeEntry<?> entry = kind.of(scene).getById(id);
                    if (entry != null) return new Found(entry, kind.of(scene));
                }
            }
        }
        // Null means no entry anywhere has this id; the caller reports it.
        return null;
    }

    // ---- Editors ----

    /** The sender asks to leave the editor: the server's half stops, and tells the client. */
    public static void stopEditorMaker(BiStopEditorMaker packet, Player sender) {
        PlayerSession session = session(sender);
        // A sender without a session is ignored without a message.
        if (session == null) return;
        if (session.getEditor() != null) {
            session.getEditor().stop();
            session.setEditor(null);
        } else {
            // With no editor on the server, the stop packet is sent back as is, so the client's
            // half can still close.
            Services.PACKET.sendToPlayer((ServerPlayer) sender, BiStopEditorMaker.INSTANCE);
        }
    }

    /** Replaces the session's editor; the client hears {@code enter} first, when the editor doesn't say it itself. */
    private static void openEditor(PlayerSession session, EditorMaker editor, CustomPacketPayload enter) {
        // The old editor stops before the new one is set, the enter packet goes before init, and
        // init runs last, so whatever init sends arrives after the client knows the editor is
        // open.
        if (session.getEditor() != null) session.getEditor().stop();
        session.setEditor(editor);
        if (enter != null) Services.PACKET.sendToPlayer(session.getPlayer(), enter);
        editor.init();
    }

    // ---- Ink files ----

    public static void saveInkFile(C2SSaveInkFile packet, Player sender) {
        if (!canEdit(sender)) return;
        // The path is refused when resolveInkFile gives null or when it doesn't end in .ink.
        File ink = InkFileGenerator.resolveInkFile(packet.relativePath());
        if (ink == null || !packet.relativePath().endsWith(".ink")) {
            error(sender, "Invalid ink path: " + packet.relativePath());
            return;
        }
        try {
            // Missing parent folders are created; the file is written as UTF-8 and replaces any
            // earlier content.
            ink.getParentFile().mkdirs();
            Files.writeString(ink.toPath(), packet.content(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            NarrativeCraftMod.LOGGER.error("Could not write {}", ink, e);
            error(sender, "Failed to write " + packet.relativePath());
        }
    }

    public static void requestInkFile(C2SRequestInkFile packet, Player sender) {
        if (!canEdit(sender)) return;
        // openFor returns false when the file is not found.
        if (!OpenCommand.openFor((ServerPlayer) sender, packet.relativePath())) {
            error(sender, "Ink file not found: " + packet.relativePath());
        }
    }

    /** Rebuilds main.ink and the missing chapter and scene files, then shows main.ink again. */
    public static void resetInkFiles(C2SResetInkFiles packet, Player sender) {
        if (!canEdit(sender)) return;
        try {
            // A failure is logged and reported, and main.ink is then not opened.
            InkFileGenerator.generateInkFiles();
        } catch (IOException e) {
            NarrativeCraftMod.LOGGER.error("Could not write the ink files", e);
            error(sender, "Failed to write the ink files: " + e.getMessage());
            return;
        }
        // main.ink is shown to the sender only after the files were regenerated.
        OpenCommand.openFor((ServerPlayer) sender, "main.ink");
    }

    // ---- Helpers ----

    /** Changes the cutscene, writes its file, then brings the editors open on it up to date. */
    private static void editCutscene(Player sender, UUID chapterId, UUID sceneId, UUID cutsceneId, Consumer<Cutscene> change,
                                     Consumer<CutsceneMakerEditorMaker> refresh) {
        // The order is: check rights, find the cutscene, apply the change, write the file, then
        // refresh. A change that throws stops before the write and before any refresh.
        if (!canEdit(sender)) return;
        Cutscene cutscene = sceneEntry(sender, Cutscene.class, chapterId, sceneId, cutsceneId);
        if (cutscene == null) return;
        try {
            change.accept(cutscene);
        } catch (RuntimeException e) {
            error(sender, "Could not read the data of " + cutscene.getName() + ".");
            return;
        }
        // A failed write is reported with the translated edit error.
        if (NarrativeCraftFileRegistry.getInstance().edit(cutscene) == 1) {
            Utils.sendError(Translation.message("error.crud.edit", cutscene.getName()), (ServerPlayer) sender);
        }
        // The refresh reaches every session whose editor shows this same cutscene instance, other
        // players' editors included.
        for (PlayerSession session : sessions().getList()) {
            if (session.getEditor() instanceof CutsceneMakerEditorMaker editor && editor.getCutscene() == cutscene) refresh.accept(editor);
        }
    }

    private static Scene scene(Player sender, UUID chapterId, UUID sceneId) {
        // A missing chapter skips the scene lookup; either miss gives the same message.
        Chapter chapter = NarrativeCraftMod.getInstance().getChapterManager().getById(chapterId);
        Scene scene = chapter == null ? null : chapter.getSceneManager().getById(sceneId);
        if (scene == null) error(sender, "Unknown chapter or scene.");
        return scene;
    }

    /** The scene's entry of that type and id, or null with a message. */
    private static <T extends NarrativeEntry<?>> T sceneEntry(Player sender, Class<T> type, UUID chapterId, UUID sceneId, UUID id) {
        Scene scene = scene(sender, chapterId, sceneId);
        if (scene == null) return null;
        // getManager is given NarrativeManager::new as the factory for the manager of that type.
        T entry = scene.getManager(type, NarrativeManager::new).getById(id);
        if (entry == null) error(sender, "Unknown " + type.getSimpleName() + " " + id + ".");
        return entry;
    }

    private static CharacterStory character(Player sender, String id) {
        CharacterStory character = null;
        try {
            // A malformed id makes UUID.fromString throw; that is ignored so it gives the same
            // message as an unknown character.
            character = NarrativeCraftMod.getInstance().getCharacterManager().getById(UUID.fromString(id));
        } catch (IllegalArgumentException ignored) {
        }
        if (character == null) error(sender, "Unknown character " + id + ".");
        return character;
    }

    private static boolean freeName(Player sender, NarrativeManager<?> manager, String name) {
        // Null and blank names are refused before the manager is asked.
        if (name == null || name.isBlank()) {
            error(sender, "An entry needs a name.");
            return false;
        }
        // The lookup uses the trimmed name, so " Intro " is checked as Intro, the name the entry
        // will get.
        if (manager.getByFileName(name.trim()) != null) {
            error(sender, "The name " + name.trim() + " is already taken.");
            return false;
        }
        return true;
    }

    /** Data from the client that has to be JSON. */
    private static boolean readable(Player sender, String json) {
        try {
            // Only parsing is checked; any RuntimeException, such as a JSON syntax error, counts
            // as unreadable.
            JsonParser.parseString(json);
            return true;
        } catch (RuntimeException e) {
            error(sender, "The editor's data can't be read.");
            return false;
        }
    }

    private static EyesConfig eyes(Player sender, String json) {
        try {
            // The JSON must be an object, since getAsJsonObject throws on anything else; errors
            // from EyesConfig are caught the same way.
            return EyesConfig.fromJson(JsonParser.parseString(json).getAsJsonObject());
        } catch (RuntimeException e) {
            error(sender, "The eyes can't be read.");
            return null;
        }
    }

    /** A placement as one element of the {@code placements} that {@link CameraAngleSerializer} writes. */
    private static String placementJson(CharacterPlacement placement) {
        // A throwaway angle with a random id, empty name and description and a null scene holds
        // only this placement.
        CameraAngle holder = new CameraAngle(UUID.randomUUID(), "", "", null);
        holder.getCharacterPlacements().add(placement);
        // Serializing the holder and reading back its placements array gives exactly the form the
        // serializer writes for placements.
        JsonArray placements = JsonParser.parseString(CameraAngleSerializer.serializeData(holder)).getAsJsonObject().getAsJsonArray("placements");
        // The holder has one placement, so element 0 is this placement.
        return placements.get(0).toString();
    }

    /** Where the animation's own character first stands. */
    private static Vec3 firstPosition(Animation animation) {
        for (RecordingData data : animation.getRecordingDataList()) {
            // Only recording data whose recording id is 0 is searched.
            if (data.getRecordingId() != 0) continue;
            for (List<AbstractAction> actions : data.getActions().values()) {
                for (AbstractAction action : actions) {
                    // Action lists are walked in the order the map's values give, and the first
                    // MovementAction's position is returned.
                    if (action instanceof MovementAction movement) return movement.getPosition();
                }
            }
        }
        // Null when no movement was found; the caller skips this animation.
        return null;
    }

    private static boolean canEdit(Player sender) {
        // Both the narrator permission and an existing player session are required; a sender
        // missing either gets the same message.
        if (NarrativePermissions.canEdit(sender) && session(sender) != null) return true;
        error(sender, "Only a narrator can edit, and not while the story plays.");
        return false;
    }

    private static void error(Player sender, String message) {
        // These are literal English messages, unlike the translated ones used for file write
        // failures.
        Utils.sendError(Component.m_237113_(message), (ServerPlayer) sender);
    }

    private static PlayerSessionManager sessions() {
        return NarrativeCraftMod.getInstance().getPlayerSessionManager();
    }

    private static PlayerSession session(Player sender) {
        // The session is looked up by the sender cast to ServerPlayer; it may be null.
        return sessions().getByPlayer((ServerPlayer) sender);
    }

    private static StoryHandler storyHandler(Player sender) {
        PlayerSession session = session(sender);
        // Null-safe, so a player without a session counts as having no story.
        return session == null ? null : session.getStoryHandler();
    }

    private static NarrativeParty party() {
        // The party manager holds the one party that all party handlers here use.
        return NarrativeCraftMod.getInstance().getPartyManager().getParty();
    }

    private static CutsceneMakerEditorMaker cutsceneEditor(Player sender) {
        return sessions().getEditor((ServerPlayer) sender, CutsceneMakerEditorMaker.class);
    }

    private static CameraAngleMakerEditorMaker cameraAngleEditor(Player sender) {
        return sessions().getEditor((ServerPlayer) sender, CameraAngleMakerEditorMaker.class);
    }

    /** The running cutscene the sender watches: its own, else one of another session that shows it to the sender. */
    private static CutsceneMakerEditorMaker watchedCutscene(Player sender) {
        // The sender's own editor wins. Otherwise sessions are scanned in list order, and the
        // first cutscene editor that lists the sender among its viewers is returned.
        CutsceneMakerEditorMaker own = cutsceneEditor(sender);
        if (own != null) return own;
        for (PlayerSession session : sessions().getList()) {
            if (!(session.getEditor() instanceof CutsceneMakerEditorMaker editor)) continue;
            for (ServerPlayer viewer : editor.viewers()) {
                // Viewers are matched to the sender by the same id method on both sides.
                if (viewer.m_20148_().equals(sender.m_20148_())) return editor;
            }
        }
        return null;
    }
}
