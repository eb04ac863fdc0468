/*
 * Builds the mod's single Forge play channel and binds each packet class to a numeric
 * discriminator, a byte codec and a handler. register() walks a fixed list of calls to the private
 * helpers s2c, s2cRun, c2s and bi. Each helper adapts the packet's StreamCodec to the builder's
 * encoder and decoder, and wraps the handler so it runs on the main game thread. All helpers draw
 * discriminators from the shared counter id, so the order of calls in register() is part of the
 * wire format and both sides must run the same list. Client handlers are reached only through
 * suppliers guarded by DistExecutor, while server handlers also receive the sending player.
 */
package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;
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
import fr.evvirel.narrativecraft.network.cameraangle.S2CCameraAngleEditorData;
import fr.evvirel.narrativecraft.network.cameraangle.S2CCameraAnglePlacementEntitySpawned;
import fr.evvirel.narrativecraft.network.cameraangle.S2CEnterCameraView;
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
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneAudioData;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneChoices;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneChoicesClose;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneClips;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneDialogClear;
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
import fr.evvirel.narrativecraft.network.dialog.C2SEnterDialogEditor;
import fr.evvirel.narrativecraft.network.dialog.S2CDialogEditorEntitySpawned;
import fr.evvirel.narrativecraft.network.dialog.S2CDialogTest;
import fr.evvirel.narrativecraft.network.epicfight.C2SEpicFightCapture;
import fr.evvirel.narrativecraft.network.epicfight.S2CEpicFightAnim;
import fr.evvirel.narrativecraft.network.epicfight.S2CEpicFightCaptureState;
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
import fr.evvirel.narrativecraft.network.eyes.S2CCutsceneEyeKeyframes;
import fr.evvirel.narrativecraft.network.eyes.S2CEyePresets;
import fr.evvirel.narrativecraft.network.eyes.S2CEyeTexture;
import fr.evvirel.narrativecraft.network.eyes.S2CEyeTransition;
import fr.evvirel.narrativecraft.network.eyes.S2CEyes;
import fr.evvirel.narrativecraft.network.eyes.S2CPersistentEyes;
import fr.evvirel.narrativecraft.network.handlers.ClientPacketHandler;
import fr.evvirel.narrativecraft.network.handlers.ServerPacketHandler;
import fr.evvirel.narrativecraft.network.ink.C2SRequestInkFile;
import fr.evvirel.narrativecraft.network.ink.C2SResetInkFiles;
import fr.evvirel.narrativecraft.network.ink.C2SSaveInkFile;
import fr.evvirel.narrativecraft.network.ink.S2COpenInkEditor;
import fr.evvirel.narrativecraft.network.inkAction.C2SInkActionFinished;
import fr.evvirel.narrativecraft.network.inkAction.S2CRunInkAction;
import fr.evvirel.narrativecraft.network.inkAction.S2CStopAllInkActions;
import fr.evvirel.narrativecraft.network.interaction.BiInteractionEnter;
import fr.evvirel.narrativecraft.network.interaction.C2SInteractionIconUpload;
import fr.evvirel.narrativecraft.network.interaction.C2SInteractionSave;
import fr.evvirel.narrativecraft.network.interaction.C2SRequestInteractionIcons;
import fr.evvirel.narrativecraft.network.interaction.S2CInteractionEditorData;
import fr.evvirel.narrativecraft.network.interaction.S2CInteractionIcon;
import fr.evvirel.narrativecraft.network.mainScreen.BiMainScreenEnter;
import fr.evvirel.narrativecraft.network.mainScreen.C2SMainScreenCaptureCharacter;
import fr.evvirel.narrativecraft.network.mainScreen.C2SMainScreenSave;
import fr.evvirel.narrativecraft.network.mainScreen.S2CMainScreenData;
import fr.evvirel.narrativecraft.network.mainScreen.S2COpenMainScreen;
import fr.evvirel.narrativecraft.network.nopasszone.BiNoPassZoneEnter;
import fr.evvirel.narrativecraft.network.nopasszone.C2SNoPassZonePaste;
import fr.evvirel.narrativecraft.network.nopasszone.C2SNoPassZoneSave;
import fr.evvirel.narrativecraft.network.nopasszone.S2CNoPassZoneEditorData;
import fr.evvirel.narrativecraft.network.party.C2SPartyAdminAction;
import fr.evvirel.narrativecraft.network.party.C2SPartyLobbyAction;
import fr.evvirel.narrativecraft.network.party.S2CLobbyEyes;
import fr.evvirel.narrativecraft.network.party.S2CNarratorStatus;
import fr.evvirel.narrativecraft.network.party.S2CPartyLobby;
import fr.evvirel.narrativecraft.network.party.S2CPartyStateSync;
import fr.evvirel.narrativecraft.network.party.S2CVoteUpdate;
import fr.evvirel.narrativecraft.network.playeranim.C2SPlayerAnimCapture;
import fr.evvirel.narrativecraft.network.playeranim.S2CPlayerAnimCaptureState;
import fr.evvirel.narrativecraft.network.playeranim.S2CPlayerAnimPose;
import fr.evvirel.narrativecraft.network.story.C2SChoiceSelected;
import fr.evvirel.narrativecraft.network.story.C2SDialogueFinished;
import fr.evvirel.narrativecraft.network.story.C2SPlayStitchStory;
import fr.evvirel.narrativecraft.network.story.C2SPlayStory;
import fr.evvirel.narrativecraft.network.story.C2SStopStory;
import fr.evvirel.narrativecraft.network.story.S2CCharacterStoryAction;
import fr.evvirel.narrativecraft.network.story.S2CDialogStop;
import fr.evvirel.narrativecraft.network.story.S2CNotifyClientPlayStory;
import fr.evvirel.narrativecraft.network.story.S2CShowChoices;
import fr.evvirel.narrativecraft.network.story.S2CShowDialogue;
import fr.evvirel.narrativecraft.network.story.S2CStopStory;
import fr.evvirel.narrativecraft.network.vehicle.S2CVehicleTransform;

import io.netty.buffer.ByteBuf;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Registers every protocol packet onto one versioned {@link SimpleChannel},
 * reusing the {@link StreamCodec} of each packet for encoding and decoding.
 *
 * <p>Server handlers receive the sending {@link Player} ({@code ctx.getSender()}) through a
 * {@link BiConsumer BiConsumer&lt;T, Player&gt;}; the {@link #c2s} helper holds the
 * {@code consumerMainThread} boilerplate each C2S packet would otherwise repeat.
 *
 * <p>{@link #s2c} takes a supplied {@code Consumer<T>} so that client handler references are only
 * resolved on the client. {@link #bi} covers the enter/stop packets that travel in both directions.
 */
public final class ForgeNetwork {

    /**
     * Version string exchanged when a connection is set up; CHANNEL compares it with the remote
     * side's string by exact equality, so a peer reporting any other string, for example "8"
     * against "9", is refused. Discriminators come from registration order, so when the list in
     * register() changes and ids shift, a peer built from the old list still passes this check
     * unless the string is changed along with the list.
     */
    private static final String PROTOCOL = "9";

    /**
     * The first supplier advertises PROTOCOL, and the two predicates decide whether a client
     * version and a server version are accepted. Both use String.equals, so only the identical
     * string passes. Any other value is rejected, including the marker values Forge reports for a
     * peer that does not have the channel at all.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("narrativecraft", "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /**
     * Next discriminator to hand out. s2c, c2s and bi each post-increment it once per packet, and
     * s2cRun goes through s2c, so every kind of registration shares one sequence starting at 0. It
     * is never reset, which ties each id to the position of its call in register().
     */
    private static int id = 0;

    /**
     * Only static registration state lives here, so no instances are ever created.
     */
    private ForgeNetwork() {}

    /**
     * Registers all packets in one fixed sequence, where the position of a call is its
     * discriminator. Tracing the counter: S2CDialogTest gets 0, S2CToastMessage 1,
     * S2CCutsceneEditorData 2, S2CCutsceneLimbPose 3, and S2CCutsceneDialogClear 4 even though it
     * goes through s2cRun. Both physical sides must run this method with identical ordering.
     * Otherwise a packet sent as id 5 is decoded on the other side by whichever codec holds 5
     * there.
     */
    public static void register() {
        // Each client handler is written as () -> ClientPacketHandler::method. A bare method
        // reference would not fit the Supplier parameter, and it would be resolved at registration
        // on both sides instead of only when a packet is handled on the client.
        s2c(S2CDialogTest.class, S2CDialogTest.STREAM_CODEC, () -> ClientPacketHandler::handleDialogTest);
        s2c(S2CToastMessage.class, S2CToastMessage.STREAM_CODEC, () -> ClientPacketHandler::showToast);
        s2c(S2CCutsceneEditorData.class, S2CCutsceneEditorData.STREAM_CODEC, () -> ClientPacketHandler::loadCutsceneEditorData);
        s2c(S2CCutsceneLimbPose.class, S2CCutsceneLimbPose.STREAM_CODEC, () -> ClientPacketHandler::cutsceneLimbPose);
        // s2cRun suits packets whose client handler takes no argument. The packet is still decoded
        // with its own codec, but the resulting object is dropped before the handler runs.
        s2cRun(S2CCutsceneDialogClear.class, S2CCutsceneDialogClear.STREAM_CODEC, () -> ClientPacketHandler::cutsceneDialogClear);
        s2c(S2CCutsceneDialogShow.class, S2CCutsceneDialogShow.STREAM_CODEC, () -> ClientPacketHandler::cutsceneDialogShow);
        s2c(S2CCutsceneChoices.class, S2CCutsceneChoices.STREAM_CODEC, () -> ClientPacketHandler::cutsceneChoices);
        s2c(S2CCutsceneChoicesClose.class, S2CCutsceneChoicesClose.STREAM_CODEC, () -> ClientPacketHandler::cutsceneChoicesClose);
        s2c(S2CCutsceneSeek.class, S2CCutsceneSeek.STREAM_CODEC, () -> ClientPacketHandler::cutsceneSeek);
        s2c(S2CCutsceneDialogHide.class, S2CCutsceneDialogHide.STREAM_CODEC, () -> ClientPacketHandler::cutsceneDialogHide);
        s2c(S2CCutsceneExtraTracks.class, S2CCutsceneExtraTracks.STREAM_CODEC, () -> ClientPacketHandler::loadCutsceneExtraTracks);
        s2c(S2CCutsceneClips.class, S2CCutsceneClips.STREAM_CODEC, () -> ClientPacketHandler::loadCutsceneClips);
        s2c(S2CCutsceneWaitChunks.class, S2CCutsceneWaitChunks.STREAM_CODEC, () -> ClientPacketHandler::cutsceneWaitChunks);
        s2c(S2CCutsceneAudioData.class, S2CCutsceneAudioData.STREAM_CODEC, () -> ClientPacketHandler::loadCutsceneAudioData);
        s2c(S2CCutscenePlaybackState.class, S2CCutscenePlaybackState.STREAM_CODEC, () -> ClientPacketHandler::cutscenePlaybackState);
        s2c(S2CPersistentLimbPose.class, S2CPersistentLimbPose.STREAM_CODEC, () -> ClientPacketHandler::persistentLimbPose);
        s2c(S2CEyes.class, S2CEyes.STREAM_CODEC, () -> ClientPacketHandler::eyes);
        s2c(S2CPersistentEyes.class, S2CPersistentEyes.STREAM_CODEC, () -> ClientPacketHandler::persistentEyes);
        s2c(S2CCutsceneEyeKeyframes.class, S2CCutsceneEyeKeyframes.STREAM_CODEC, () -> ClientPacketHandler::cutsceneEyeKeyframes);
        s2c(S2CEyeTransition.class, S2CEyeTransition.STREAM_CODEC, () -> ClientPacketHandler::eyeTransition);
        s2c(S2CCharacterGlobalEyes.class, S2CCharacterGlobalEyes.STREAM_CODEC, () -> ClientPacketHandler::characterGlobalEyes);
        s2c(S2CEyePresets.class, S2CEyePresets.STREAM_CODEC, () -> ClientPacketHandler::eyePresets);
        s2c(S2CEyeTexture.class, S2CEyeTexture.STREAM_CODEC, () -> ClientPacketHandler::eyeTexture);
        s2c(S2CNpcEntityMap.class, S2CNpcEntityMap.STREAM_CODEC, () -> ClientPacketHandler::npcEntityMap);
        s2c(S2CCutsceneEntityTransforms.class, S2CCutsceneEntityTransforms.STREAM_CODEC, () -> ClientPacketHandler::cutsceneEntityTransforms);
        s2c(S2CPlayerSession.class, S2CPlayerSession.STREAM_CODEC, () -> ClientPacketHandler::setSession);
        s2c(S2CPlayerAnimCaptureState.class, S2CPlayerAnimCaptureState.STREAM_CODEC, () -> ClientPacketHandler::playerAnimCaptureState);
        s2c(S2CPlayerAnimPose.class, S2CPlayerAnimPose.STREAM_CODEC, () -> ClientPacketHandler::playerAnimPose);
        s2c(S2CEpicFightCaptureState.class, S2CEpicFightCaptureState.STREAM_CODEC, () -> ClientPacketHandler::epicFightCaptureState);
        s2c(S2CEpicFightAnim.class, S2CEpicFightAnim.STREAM_CODEC, () -> ClientPacketHandler::epicFightAnim);
        s2c(S2CVehicleTransform.class, S2CVehicleTransform.STREAM_CODEC, () -> ClientPacketHandler::vehicleTransform);
        s2c(S2CCutsceneMarkers.class, S2CCutsceneMarkers.STREAM_CODEC, () -> ClientPacketHandler::cutsceneMarkers);
        s2c(S2CCameraAngleEditorData.class, S2CCameraAngleEditorData.STREAM_CODEC, () -> ClientPacketHandler::loadCameraAngleEditorData);
        s2c(S2CCameraAngleCharacterCaptured.class, S2CCameraAngleCharacterCaptured.STREAM_CODEC, () -> ClientPacketHandler::addCameraAngleCharacter);
        s2c(S2CCameraAnglePlacementEntitySpawned.class, S2CCameraAnglePlacementEntitySpawned.STREAM_CODEC, () -> ClientPacketHandler::onPlacementEntitySpawned);
        s2c(S2CEnterCameraView.class, S2CEnterCameraView.STREAM_CODEC, () -> ClientPacketHandler::enterCameraView);
        s2c(S2CInteractionEditorData.class, S2CInteractionEditorData.STREAM_CODEC, () -> ClientPacketHandler::loadInteractionEditorData);
        s2c(S2CInteractionIcon.class, S2CInteractionIcon.STREAM_CODEC, () -> ClientPacketHandler::interactionIcon);
        // C2S registrations sit among the S2C ones. Direction is set separately for each call, so
        // the mix has no effect beyond each call taking the next id in sequence.
        c2s(C2SInteractionIconUpload.class, C2SInteractionIconUpload.STREAM_CODEC, ServerPacketHandler::uploadInteractionIcon);
        c2s(C2SRequestInteractionIcons.class, C2SRequestInteractionIcons.STREAM_CODEC, ServerPacketHandler::requestInteractionIcons);
        s2c(S2CNoPassZoneEditorData.class, S2CNoPassZoneEditorData.STREAM_CODEC, () -> ClientPacketHandler::loadNoPassZoneEditorData);
        s2c(S2CRunInkAction.class, S2CRunInkAction.STREAM_CODEC, () -> ClientPacketHandler::runInkAction);
        s2c(S2CShowDialogue.class, S2CShowDialogue.STREAM_CODEC, () -> ClientPacketHandler::showDialogue);
        s2c(S2CShowChoices.class, S2CShowChoices.STREAM_CODEC, () -> ClientPacketHandler::showChoices);
        s2c(S2CCharacterStoryAction.class, S2CCharacterStoryAction.STREAM_CODEC, () -> ClientPacketHandler::characterStoryAction);
        s2c(S2CCharacterSkin.class, S2CCharacterSkin.STREAM_CODEC, () -> ClientPacketHandler::characterSkin);
        s2c(S2CClearLoadedSkins.class, S2CClearLoadedSkins.STREAM_CODEC, () -> ClientPacketHandler::clearLoadedSkins);
        s2c(S2CRenderSaveIcon.class, S2CRenderSaveIcon.STREAM_CODEC, () -> ClientPacketHandler::renderSaveIcon);
        s2c(S2CMainScreenData.class, S2CMainScreenData.STREAM_CODEC, () -> ClientPacketHandler::receiveMainScreenData);
        s2c(S2COpenMainScreen.class, S2COpenMainScreen.STREAM_CODEC, () -> ClientPacketHandler::openMainScreen);
        s2c(S2CDialogEditorEntitySpawned.class, S2CDialogEditorEntitySpawned.STREAM_CODEC, () -> ClientPacketHandler::onDialogEditorEntitySpawned);
        // These clear and stop signals all use s2cRun, so the client acts only on their arrival,
        // and whatever their codecs decode is not passed on.
        s2cRun(S2CNarrativeDataClear.class, S2CNarrativeDataClear.STREAM_CODEC, () -> ClientPacketHandler::clearNarrativeData);
        s2cRun(S2CScreenClear.class, S2CScreenClear.STREAM_CODEC, () -> ClientPacketHandler::clearScreen);
        s2cRun(S2CStopAllInkActions.class, S2CStopAllInkActions.STREAM_CODEC, () -> ClientPacketHandler::stopAllInkActions);
        s2cRun(S2CStopStory.class, S2CStopStory.STREAM_CODEC, () -> ClientPacketHandler::stopStory);
        s2cRun(S2CDialogStop.class, S2CDialogStop.STREAM_CODEC, () -> ClientPacketHandler::dialogStop);
        s2cRun(S2CNotifyClientPlayStory.class, S2CNotifyClientPlayStory.STREAM_CODEC, () -> ClientPacketHandler::notifyClientPlayStory);
        s2cRun(S2CSessionClear.class, S2CSessionClear.STREAM_CODEC, () -> ClientPacketHandler::sessionClear);
        // Party lobby, party state, votes and the narrator status.
        s2c(S2CPartyLobby.class, S2CPartyLobby.STREAM_CODEC, () -> ClientPacketHandler::partyLobby);
        s2c(S2CPartyStateSync.class, S2CPartyStateSync.STREAM_CODEC, () -> ClientPacketHandler::partyState);
        s2c(S2CVoteUpdate.class, S2CVoteUpdate.STREAM_CODEC, () -> ClientPacketHandler::partyVote);
        s2c(S2CNarratorStatus.class, S2CNarratorStatus.STREAM_CODEC, () -> ClientPacketHandler::narratorStatus);
        s2c(S2CLobbyEyes.class, S2CLobbyEyes.STREAM_CODEC, () -> ClientPacketHandler::lobbyEyes);
        // Party actions go through c2s, so each handler also receives the player on whose
        // connection the packet arrived.
        c2s(C2SPartyLobbyAction.class, C2SPartyLobbyAction.STREAM_CODEC, ServerPacketHandler::partyLobbyAction);
        c2s(C2SPartyAdminAction.class, C2SPartyAdminAction.STREAM_CODEC, ServerPacketHandler::partyAdminAction);
        // Cutscene requests from the client, each handed with the sending player to its
        // ServerPacketHandler method on the server's main thread.
        c2s(C2SCutsceneControl.class, C2SCutsceneControl.STREAM_CODEC, ServerPacketHandler::cutsceneControl);
        c2s(C2SCutsceneSave.class, C2SCutsceneSave.STREAM_CODEC, ServerPacketHandler::cutsceneSave);
        c2s(C2SCutsceneSetItemEvents.class, C2SCutsceneSetItemEvents.STREAM_CODEC, ServerPacketHandler::setCutsceneItemEvents);
        c2s(C2SCutsceneSetBlockDisplays.class, C2SCutsceneSetBlockDisplays.STREAM_CODEC, ServerPacketHandler::setCutsceneBlockDisplays);
        c2s(C2SCutsceneSetLimbTracks.class, C2SCutsceneSetLimbTracks.STREAM_CODEC, ServerPacketHandler::setCutsceneLimbTracks);
        c2s(C2SCutsceneSetAges.class, C2SCutsceneSetAges.STREAM_CODEC, ServerPacketHandler::setCutsceneAges);
        c2s(C2SCutsceneSetFreshAnim.class, C2SCutsceneSetFreshAnim.STREAM_CODEC, ServerPacketHandler::setCutsceneFreshAnim);
        c2s(C2SCutsceneSetDialogs.class, C2SCutsceneSetDialogs.STREAM_CODEC, ServerPacketHandler::setCutsceneDialogs);
        c2s(C2SCutsceneSetExtraTracks.class, C2SCutsceneSetExtraTracks.STREAM_CODEC, ServerPacketHandler::setCutsceneExtraTracks);
        c2s(C2SCutsceneSetAudioTracks.class, C2SCutsceneSetAudioTracks.STREAM_CODEC, ServerPacketHandler::setCutsceneAudioTracks);
        c2s(C2SCutsceneSetCommands.class, C2SCutsceneSetCommands.STREAM_CODEC, ServerPacketHandler::setCutsceneCommands);
        c2s(C2SCutsceneSetMarkers.class, C2SCutsceneSetMarkers.STREAM_CODEC, ServerPacketHandler::setCutsceneMarkers);
        c2s(C2SCutsceneSetClips.class, C2SCutsceneSetClips.STREAM_CODEC, ServerPacketHandler::setCutsceneClips);
        c2s(C2SCutsceneChunkWaitDone.class, C2SCutsceneChunkWaitDone.STREAM_CODEC, ServerPacketHandler::cutsceneChunkWaitDone);
        c2s(C2SCameraAngleSave.class, C2SCameraAngleSave.STREAM_CODEC, ServerPacketHandler::cameraAngleSave);
        c2s(C2SCameraAngleCaptureCharacter.class, C2SCameraAngleCaptureCharacter.STREAM_CODEC, ServerPacketHandler::cameraAngleCaptureCharacter);
        c2s(C2SCameraAngleRemovePlacement.class, C2SCameraAngleRemovePlacement.STREAM_CODEC, ServerPacketHandler::cameraAngleRemovePlacement);
        c2s(C2SCameraAngleAddTemplateReference.class, C2SCameraAngleAddTemplateReference.STREAM_CODEC, ServerPacketHandler::cameraAngleAddTemplateReference);
        c2s(C2SCameraAngleRemoveTemplateReference.class, C2SCameraAngleRemoveTemplateReference.STREAM_CODEC, ServerPacketHandler::cameraAngleRemoveTemplateReference);
        c2s(C2SCameraAngleTeleportToTemplate.class, C2SCameraAngleTeleportToTemplate.STREAM_CODEC, ServerPacketHandler::cameraAngleTeleportToTemplate);
        c2s(C2SCameraAngleSetEntityPose.class, C2SCameraAngleSetEntityPose.STREAM_CODEC, ServerPacketHandler::cameraAngleSetEntityPose);
        c2s(C2SCameraAngleSetBonePoses.class, C2SCameraAngleSetBonePoses.STREAM_CODEC, ServerPacketHandler::cameraAngleSetBonePoses);
        c2s(C2SCameraAngleSetPlacementItems.class, C2SCameraAngleSetPlacementItems.STREAM_CODEC, ServerPacketHandler::cameraAngleSetPlacementItems);
        // Character eyes: camera angle, cutscene keyframes, character defaults, presets and textures.
        c2s(C2SCameraAngleSetEyes.class, C2SCameraAngleSetEyes.STREAM_CODEC, ServerPacketHandler::cameraAngleSetEyes);
        c2s(C2SCutsceneSetEyes.class, C2SCutsceneSetEyes.STREAM_CODEC, ServerPacketHandler::setCutsceneEyes);
        c2s(C2SCutsceneRecordEyeKeyframe.class, C2SCutsceneRecordEyeKeyframe.STREAM_CODEC, ServerPacketHandler::recordEyeKeyframe);
        c2s(C2SCutsceneClearEyeKeyframes.class, C2SCutsceneClearEyeKeyframes.STREAM_CODEC, ServerPacketHandler::clearEyeKeyframes);
        c2s(C2SCutsceneRemoveEyeKeyframe.class, C2SCutsceneRemoveEyeKeyframe.STREAM_CODEC, ServerPacketHandler::removeEyeKeyframe);
        c2s(C2SCutsceneCopyEyeKeyframes.class, C2SCutsceneCopyEyeKeyframes.STREAM_CODEC, ServerPacketHandler::copyEyeKeyframes);
        c2s(C2SSetCharacterEyes.class, C2SSetCharacterEyes.STREAM_CODEC, ServerPacketHandler::setCharacterEyes);
        c2s(C2SSaveEyePreset.class, C2SSaveEyePreset.STREAM_CODEC, ServerPacketHandler::saveEyePreset);
        c2s(C2SUploadEyeTexture.class, C2SUploadEyeTexture.STREAM_CODEC, ServerPacketHandler::uploadEyeTexture);
        c2s(C2SCutsceneChoiceSelected.class, C2SCutsceneChoiceSelected.STREAM_CODEC, ServerPacketHandler::cutsceneChoiceSelected);
        c2s(C2SInteractionSave.class, C2SInteractionSave.STREAM_CODEC, ServerPacketHandler::interactionSave);
        c2s(C2SNoPassZoneSave.class, C2SNoPassZoneSave.STREAM_CODEC, ServerPacketHandler::noPassZoneSave);
        c2s(C2SNoPassZonePaste.class, C2SNoPassZonePaste.STREAM_CODEC, ServerPacketHandler::noPassZonePaste);
        c2s(C2SInkActionFinished.class, C2SInkActionFinished.STREAM_CODEC, ServerPacketHandler::inkActionFinished);
        c2s(C2SDialogueFinished.class, C2SDialogueFinished.STREAM_CODEC, ServerPacketHandler::dialogueFinished);
        c2s(C2SChoiceSelected.class, C2SChoiceSelected.STREAM_CODEC, ServerPacketHandler::choiceSelected);
        c2s(C2SPlayStitchStory.class, C2SPlayStitchStory.STREAM_CODEC, ServerPacketHandler::playStitch);
        c2s(C2SMainScreenCaptureCharacter.class, C2SMainScreenCaptureCharacter.STREAM_CODEC, ServerPacketHandler::mainScreenCaptureCharacter);
        c2s(C2SMainScreenSave.class, C2SMainScreenSave.STREAM_CODEC, ServerPacketHandler::mainScreenSave);
        c2s(C2SEnterDialogEditor.class, C2SEnterDialogEditor.STREAM_CODEC, ServerPacketHandler::enterDialogEditor);
        c2s(C2SImportCharacterSkin.class, C2SImportCharacterSkin.STREAM_CODEC, ServerPacketHandler::importCharacterSkin);
        c2s(C2SSetCharacterEquipment.class, C2SSetCharacterEquipment.STREAM_CODEC, ServerPacketHandler::setCharacterEquipment);
        c2s(C2SRequestCharacterEquipment.class, C2SRequestCharacterEquipment.STREAM_CODEC, ServerPacketHandler::requestCharacterEquipment);
        // An S2C registration placed inside a run of C2S calls. It takes the id right after
        // C2SRequestCharacterEquipment, like any other position in the list.
        s2c(S2CCharacterEquipmentData.class, S2CCharacterEquipmentData.STREAM_CODEC, () -> ClientPacketHandler::receiveCharacterEquipment);
        c2s(C2SStopStory.class, C2SStopStory.STREAM_CODEC, ServerPacketHandler::stopStory);
        c2s(C2SChangeGamemodePacket.class, C2SChangeGamemodePacket.STREAM_CODEC, ServerPacketHandler::changeGamemode);
        c2s(C2SPlayStory.class, C2SPlayStory.STREAM_CODEC, ServerPacketHandler::playStory);
        c2s(C2SPlayerAnimCapture.class, C2SPlayerAnimCapture.STREAM_CODEC, ServerPacketHandler::playerAnimCapture);
        c2s(C2SEpicFightCapture.class, C2SEpicFightCapture.STREAM_CODEC, ServerPacketHandler::epicFightCapture);
        // bi registrations omit the direction, so one discriminator and one codec serve a packet
        // sent either way. The receiving side picks the client or server handler at runtime.
        bi(BiSyncNarrativeEntryPacket.class, BiSyncNarrativeEntryPacket.STREAM_CODEC, () -> ClientPacketHandler::narrativeEntry, ServerPacketHandler::narrativeEntry);
        bi(BiCutscenePlayHeadPacket.class, BiCutscenePlayHeadPacket.STREAM_CODEC, () -> ClientPacketHandler::updatePlayHeadCutscene, ServerPacketHandler::playHeadUpdate);
        bi(BiCameraAngleEnter.class, BiCameraAngleEnter.STREAM_CODEC, () -> ClientPacketHandler::cameraAngleEnter, ServerPacketHandler::cameraAngleEnter);
        bi(BiCutsceneEnter.class, BiCutsceneEnter.STREAM_CODEC, () -> ClientPacketHandler::cutsceneState, ServerPacketHandler::cutsceneState);
        bi(BiMainScreenEnter.class, BiMainScreenEnter.STREAM_CODEC, () -> ClientPacketHandler::enterMainScreen, ServerPacketHandler::enterMainScreen);
        bi(BiInteractionEnter.class, BiInteractionEnter.STREAM_CODEC, () -> ClientPacketHandler::interactionEnter, ServerPacketHandler::interactionEnter);
        bi(BiNoPassZoneEnter.class, BiNoPassZoneEnter.STREAM_CODEC, () -> ClientPacketHandler::noPassZoneEnter, ServerPacketHandler::noPassZoneEnter);
        bi(BiStopEditorMaker.class, BiStopEditorMaker.STREAM_CODEC, () -> ClientPacketHandler::stopEditorMaker, ServerPacketHandler::stopEditorMaker);
        s2c(S2COpenInkEditor.class, S2COpenInkEditor.STREAM_CODEC, () -> ClientPacketHandler::openInkEditor);
        // The ink editor is opened on the client by S2COpenInkEditor, while saving, requesting and
        // resetting ink files are C2S requests. These are independent registrations, and nothing
        // in this class pairs a request with a reply.
        c2s(C2SSaveInkFile.class, C2SSaveInkFile.STREAM_CODEC, ServerPacketHandler::saveInkFile);
        c2s(C2SRequestInkFile.class, C2SRequestInkFile.STREAM_CODEC, ServerPacketHandler::requestInkFile);
        c2s(C2SResetInkFiles.class, C2SResetInkFiles.STREAM_CODEC, ServerPacketHandler::resetInkFiles);
        // Last registration, so it holds the highest id. Appending a call after it leaves every
        // earlier id unchanged. Inserting a call anywhere above shifts each later packet up by
        // one, and then client and server only agree if both are built from the new list.
        s2cRun(S2COpenStoryEditor.class, S2COpenStoryEditor.STREAM_CODEC, () -> ClientPacketHandler::openStoryEditor);
    }

    /**
     * Registers a server-to-client packet. The encoder lambda swaps argument order because the
     * builder passes (message, buffer) while the StreamCodec takes (buffer, message); the decoder
     * reads straight from the buffer. consumerMainThread moves handling onto the main game thread.
     * DistExecutor.unsafeRunWhenOn runs the body only on the physical client, so the supplier, and
     * with it the ClientPacketHandler reference, is evaluated only there. A fresh consumer is
     * taken from the supplier for each packet received.
     */
    private static <T extends CustomPacketPayload> void s2c(Class<T> type, StreamCodec<ByteBuf, T> codec, Supplier<Consumer<T>> clientHandler) {
        // The nested lambdas are the form DistExecutor expects. The outer supplier is called only
        // on the client, and the inner Runnable then fetches the handler and passes it the decoded
        // message.
        CHANNEL.messageBuilder(type, id++, NetworkDirection.PLAY_TO_CLIENT).encoder((msg, buf) -> codec.encode(buf, msg)).decoder(codec::decode).consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> clientHandler.get().accept(msg))).add();
    }

    /**
     * Adapts a no-argument client action to s2c, which expects a Consumer<T>. The Runnable
     * supplier is called only inside the supplier given to s2c, so its ClientPacketHandler
     * reference is resolved on the client when a packet arrives, never during registration.
     */
    private static <T extends CustomPacketPayload> void s2cRun(Class<T> type, StreamCodec<ByteBuf, T> codec, Supplier<Runnable> clientHandler) {
        s2c(type, codec, () -> {
            // Called each time s2c asks its supplier for a consumer, which happens once per
            // received packet.
            Runnable run = clientHandler.get();
            // The decoded message is ignored, so the arrival of the packet alone triggers the
            // action.
            return msg -> run.run();
        });
    }

    /**
     * Registers a client-to-server packet. The handler runs on the server main thread with the
     * decoded message and ctx.get().getSender(), the player whose connection delivered it. There
     * is no DistExecutor wrapper, so the ServerPacketHandler method reference is resolved when
     * register() runs on either side. On a physical client, it is the integrated server that
     * receives these packets.
     */
    private static <T extends CustomPacketPayload> void c2s(Class<T> type, StreamCodec<ByteBuf, T> codec, BiConsumer<T, Player> handler) {
        CHANNEL.messageBuilder(type, id++, NetworkDirection.PLAY_TO_SERVER).encoder((msg, buf) -> codec.encode(buf, msg)).decoder(codec::decode).consumerMainThread((msg, ctx) -> handler.accept(msg, ctx.get().getSender())).add();
    }

    /**
     * Registers a packet without a NetworkDirection, so Forge accepts it from client to server and
     * from server to client under one id and codec. Both handlers are stored, and on arrival the
     * reception side of the context chooses one. The client handler stays behind a supplier and
     * DistExecutor, just as in s2c.
     */
    private static <T extends CustomPacketPayload> void bi(Class<T> type, StreamCodec<ByteBuf, T> codec, Supplier<Consumer<T>> clientHandler, BiConsumer<T, Player> serverHandler) {
        CHANNEL.messageBuilder(type, id++).encoder((msg, buf) -> codec.encode(buf, msg)).decoder(codec::decode).consumerMainThread((msg, ctx) -> {
            // Read once, so the direction check and getSender work from the same context object.
            NetworkEvent.Context networkContext = ctx.get();
            // A packet sent from server to client is received on the client side. A packet sent
            // from client to server is received by a dedicated or integrated server and takes the
            // else branch.
            if (networkContext.getDirection().getReceptionSide().isClient()) {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> clientHandler.get().accept(msg));
            } else {
                // On the server, the sending player comes from the connection, just as c2s passes
                // it to its handlers.
                serverHandler.accept(msg, networkContext.getSender());
            }
        }).add();
    }
}
