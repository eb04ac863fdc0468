package fr.evvirel.narrativecraft.events.server;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.session.ClientPlayerSession;
import fr.evvirel.narrativecraft.editors.cutscene.CutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.managers.PlayerSessionManager;
import fr.evvirel.narrativecraft.managers.RecordingManager;
import fr.evvirel.narrativecraft.narrative.party.NarrativeParty;
import fr.evvirel.narrativecraft.narrative.party.PartyMember;
import fr.evvirel.narrativecraft.narrative.story.StoryHandler;
import fr.evvirel.narrativecraft.recording.Recording;
import fr.evvirel.narrativecraft.session.PlayerSession;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class OnPlayerLeaveEvent {

    /**
     * Players without a session are ignored entirely, including the recording cleanup below.
     */
    public static void onPlayerLeave(ServerPlayer player) {
        PlayerSessionManager playerSessionManager = NarrativeCraftMod.getInstance().getPlayerSessionManager();
        PlayerSession playerSession = playerSessionManager.getByPlayer(player);
        if(playerSession == null) return;
        NarrativeParty party = NarrativeCraftMod.getInstance().getPartyManager().getParty();
        PartyMember member = party.getMember(player);
        StoryHandler storyHandler = playerSession.getStoryHandler();

        // A party member's story may be handed to another session. A non-member's story is stopped
        // and detached.
        if (member != null) {
            handlePartyLeave(player, playerSession, party, member, storyHandler);
        } else if (storyHandler != null) {
            // Not a party member - stop their story and free the session.
            storyHandler.stop();
            playerSession.setStoryHandler(null);
        }

        // Every path that reaches here clears and removes the session, then drops any recording of
        // this player.
        playerSession.clear();
        playerSessionManager.remove(playerSession);
        RecordingManager recordingManager = NarrativeCraftMod.getInstance().getRecordingManager();
        Recording recording = NarrativeCraftMod.getInstance().getRecordingManager().getRecording(player);
        if(recording != null) {
            recordingManager.remove(recording);
        }
    }

    /**
     * Handles a party member leaving: forget their per-client tag state, drop their vote,
     * reassign host if needed, turn their character into an NPC while playing, and - if no
     * other member is online - abort the story and reset the party.
     */
    private static void handlePartyLeave(ServerPlayer player, PlayerSession leavingSession,
                                         NarrativeParty party, PartyMember member, StoryHandler storyHandler) {
        // Offline and not ready are set first, so every later sync and broadcast reflects the
        // departure.
        member.setOnline(false);
        member.setReady(false);

        if (storyHandler != null) {
            // Drop this client's per-client tag state.
            storyHandler.getInkTagHandler().forgetClient(player.m_20148_());
        }
        if (party.getActiveVote() != null) {
            party.getActiveVote().removeVoter(player.m_20148_());
        }
        // Deregister from the cutscene viewer tracking before any owner reassignment.
        if (storyHandler != null && storyHandler.getPlayerSession() != null
                && storyHandler.getPlayerSession().getEditor() instanceof fr.evvirel.narrativecraft.editors.cutscene.CutsceneMakerEditorMaker cme) {
            cme.onViewerLeft(player.m_20148_());
        }

        // Counts only other online members. The leaver is skipped by identity, so a lone member
        // always takes the reset path.
        boolean anyoneOnline = false;
        for (PartyMember m : party.getMembers()) {
            if (m != member && m.isOnline()) { anyoneOnline = true; break; }
        }
        if (!anyoneOnline) {
            // Last player out - abort the adventure and reset the party.
            if (storyHandler != null && !storyHandler.isEnded()) {
                // The story is saved and stopped only if it has not ended. The party is reset in
                // either case, and nothing after this runs.
                storyHandler.save(false);
                storyHandler.stop();
            }
            party.reset();
            return;
        }

        // Reassign host if the leaver was the host.
        if (party.isLeader(player)) {
            party.setLeaderId(null);
            for (PartyMember remaining : party.getMembers()) {
                if (remaining.isOnline()) { party.setLeaderId(remaining.getPlayerId()); break; }
            }
        }

        // If the leaving player's session was driving the story, move it onto another party session.
        if (storyHandler != null && !storyHandler.isEnded()
                && storyHandler.getPlayerSession() == leavingSession) {
            PlayerSession newDriver = null;
            for (PlayerSession ps : party.getSessions()) {
                if (ps != leavingSession) { newDriver = ps; break; }
            }
            // If members are online but no other party session exists, the story ends and the
            // party resets.
            if (newDriver == null) {
                // Nobody left to drive - end the adventure.
                storyHandler.save(false);
                storyHandler.stop();
                party.reset();
                return;
            }
            storyHandler.rebindOwner(newDriver);
        }

        // Convert their character into an NPC at their last position.
        if (party.isPlaying() && member.hasCharacter()) {
            party.spawnOfflineNpc(member, player.m_284548_(), player.m_20182_());
        }

        party.broadcastMessage(Component.m_237113_(member.getPlayerName() + " left — their character is now an NPC.").m_130940_(ChatFormatting.YELLOW));
        party.syncStateToAll();
        if (party.isLobbyOpen()) {
            party.syncLobbyToAll();
        }
    }

    /**
     * Client-side counterpart: clears only the local client session.
     */
    public static void onClientLeave() {
        ClientPlayerSession playerSession = ClientNarrativeCraftMod.getInstance().getPlayerSession();
        playerSession.clear();
    }

}
