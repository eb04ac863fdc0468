/*
 * Static entry points move the single shared party between PartyState values. openLobby takes it
 * from IDLE to LOBBY, startStory from LOBBY to PLAYING, and cancelLobby calls reset from LOBBY.
 * Each of these three checks the current state first and refuses when it does not match, so calls
 * made out of order are turned away rather than queued. openLobby fills the member list and pushes
 * skins and eyes before syncing. startStory drops members without a character, picks the session
 * that drives a new StoryHandler, and resets the party if building or starting the story throws.
 */
package fr.evvirel.narrativecraft.narrative.party;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.managers.PlayerSessionManager;
import fr.evvirel.narrativecraft.narrative.character.CharacterStory;
import fr.evvirel.narrativecraft.narrative.story.StoryHandler;
import fr.evvirel.narrativecraft.network.S2CClearLoadedSkins;
import fr.evvirel.narrativecraft.network.party.S2CLobbyEyes;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.session.PlayerSession;
import fr.evvirel.narrativecraft.utils.NarrativePermissions;
import fr.evvirel.narrativecraft.utils.UtilsServer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Drives the party through IDLE → LOBBY → PLAYING: opening, cancelling and starting the lobby's story.
 */
public final class PartyOrchestrator {

    /**
     * Only static methods are offered, and the private constructor keeps the class from being
     * instantiated.
     */
    private PartyOrchestrator() {}

    /**
     * Looked up on every call rather than cached, so each method sees whatever party the party
     * manager holds at that moment.
     */
    private static NarrativeParty party() {
        return NarrativeCraftMod.getInstance().getPartyManager().getParty();
    }

    /** Open a lobby with the given opener as leader; a story or lobby must not already be active. */
    public static boolean openLobby(ServerPlayer opener) {
        NarrativeParty party = party();
        // Any state but IDLE is refused, an open LOBBY included, so a second openLobby call cannot
        // reset a lobby that players are already in.
        if (party.getState() != PartyState.IDLE) {
            opener.m_213846_(
                    Component.m_237113_(
                                    "A story or lobby is already active. Stop it first with /nc story stop.")
                            .m_130940_(ChatFormatting.RED));
            return false;
        }
        // All three checks run before reset, so a refused request changes nothing in the party.
        if (NarrativeCraftMod.getInstance().getCompiledStoryJson() == null) {
            opener.m_213846_(
                    Component.m_237113_("The story isn't compiled yet — run /nc story reload.")
                            .m_130940_(ChatFormatting.RED));
            return false;
        }
        if (party.mainCharacters().isEmpty()) {
            opener.m_213846_(
                    Component.m_237113_(
                                    "No main characters exist. Flag at least one character as a main character.")
                            .m_130940_(ChatFormatting.RED));
            return false;
        }
        // reset comes before setState and the member loop so nothing from a previous run carries
        // over, and the leader is set only after every player in the list has been added.
        party.reset();
        party.setState(PartyState.LOBBY);
        MinecraftServer server = opener.m_20194_();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            party.addMember(player);
        }
        party.setLeaderId(opener.m_20148_());
        // send every main character's skin to all online players
        List<ServerPlayer> everyone = new ArrayList<>(server.m_6846_().m_11314_());
        // Skins kept from earlier, of characters that have none now, go first.
        UtilsServer.broadcastPacket(S2CClearLoadedSkins.INSTANCE);
        for (CharacterStory character : party.mainCharacters()) {
            UtilsServer.broadcastCharacterSkin(everyone, character);
            // also send the character's initial eyes to everyone
            String eyesJson = character.getGlobalEyes().toJson().toString();
            S2CLobbyEyes eyesPacket = new S2CLobbyEyes(character.getId().toString(), eyesJson);
            for (ServerPlayer player : everyone) {
                Services.PACKET.sendToPlayer(player, eyesPacket);
            }
        }
        // Both syncs run last, after all skin and eyes packets have gone out for every main
        // character.
        party.syncLobbyToAll();
        party.syncStateToAll();
        return true;
    }

    /** Start the story with whoever currently has a character. */
    public static boolean startStory(ServerPlayer initiator) {
        NarrativeParty party = party();
        // Refused without any text, unlike the other refusals in this method.
        if (party.getState() != PartyState.LOBBY) {
            return false;
        }
        // Checked before storyIsPlayable, so a lobby with no picked characters reports that first,
        // and no member is removed until both checks pass.
        boolean anyCharacter = party.getMembers().stream().anyMatch(PartyMember::hasCharacter);
        if (!anyCharacter) {
            initiator.m_213846_(
                    Component.m_237113_("Nobody has picked a character yet.")
                            .m_130940_(ChatFormatting.RED));
            return false;
        }
        if (!storyIsPlayable(initiator)) {
            return false;
        }
        // members without a character just don't join this run
        List<PartyMember> toDrop =
                party.getMembers().stream().filter(member -> !member.hasCharacter()).toList();
        // Collected into a list first and removed afterwards, so removeMember is never called
        // while streaming over getMembers.
        for (PartyMember member : toDrop) {
            party.removeMember(member.getPlayerId());
        }
        PlayerSessionManager sessionManager =
                NarrativeCraftMod.getInstance().getPlayerSessionManager();
        // the session that drives the story is the leader's; fall back to any player with a character
        PartyMember leaderMember = party.getMember(party.getLeaderId());
        // The current leader may have no character; then the first member in getMembers order that
        // has one takes over, and setLeaderId records the change.
        if (leaderMember == null || !leaderMember.hasCharacter()) {
            leaderMember =
                    party.getMembers().stream()
                            .filter(PartyMember::hasCharacter)
                            .findFirst()
                            .orElse(null);
        }
        // Null means no member with a character was found; the party stays in LOBBY.
        if (leaderMember == null) {
            return false;
        }
        party.setLeaderId(leaderMember.getPlayerId());
        ServerPlayer leader =
                leaderMember.getPlayer(NarrativeCraftMod.getInstance().getServer());
        // A leader that cannot be resolved to a player, or that has no session, also returns false
        // with the party still in LOBBY, because setState(PLAYING) only comes after.
        PlayerSession leaderSession = leader == null ? null : sessionManager.getByPlayer(leader);
        if (leaderSession == null) {
            return false;
        }
        party.setState(PartyState.PLAYING);
        // close the lobby for every member before the story handler is built
        party.closeLobbyForAll();
        // Building and starting the story happen inside the try; on any Exception the party is
        // told, reset and false is returned.
        try {
            StoryHandler storyHandler = new StoryHandler(leaderSession);
            NarrativeCraftMod.LOGGER.info(
                    "Party story starting fresh with {} member(s); leader={}",
                    party.getMembers().size(),
                    leader.m_7755_().getString());
            // The handler is stored and the PLAYING state synced before startNewGame runs, so the
            // party already holds this handler when the story begins.
            party.setStoryHandler(storyHandler);
            party.syncStateToAll();
            storyHandler.startNewGame();
            return true;
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.error("Failed to start party story!", e);
            party.broadcastMessage(
                    Component.m_237113_("Failed to start the story.")
                            .m_130940_(ChatFormatting.RED));
            party.reset();
            return false;
        }
    }

    /**
     * Three checks in order: compiled story JSON, at least one chapter, then scenes in chapter 0;
     * the first that fails reports in red and returns false.
     */
    private static boolean storyIsPlayable(ServerPlayer initiator) {
        if (NarrativeCraftMod.getInstance().getCompiledStoryJson() == null) {
            initiator.m_213846_(
                    Component.m_237113_("The story isn't compiled — run /nc story reload.")
                            .m_130940_(ChatFormatting.RED));
            return false;
        }
        if (NarrativeCraftMod.getInstance().getChapterManager().getList().isEmpty()) {
            initiator.m_213846_(
                    Component.m_237113_("There are no chapters to play.")
                            .m_130940_(ChatFormatting.RED));
            return false;
        }
        // Index 0 exists here because an empty chapter list has already returned just above.
        if (NarrativeCraftMod.getInstance()
                .getChapterManager()
                .get(0)
                .getSceneManager()
                .getList()
                .isEmpty()) {
            initiator.m_213846_(
                    Component.m_237113_("The first chapter has no scenes.")
                            .m_130940_(ChatFormatting.RED));
            return false;
        }
        return true;
    }

    /** Cancel an open lobby and return everyone to IDLE. */
    public static void cancelLobby() {
        NarrativeParty party = party();
        // Does nothing outside LOBBY, so it cannot end a story that is PLAYING.
        if (party.getState() != PartyState.LOBBY) {
            return;
        }
        // The broadcast is ordered before reset, so it reaches the party as it stands in the
        // lobby.
        party.broadcastMessage(
                Component.m_237113_("The lobby was cancelled.").m_130940_(ChatFormatting.YELLOW));
        party.reset();
    }

    /** True when {@code player} has the narrator permission. */
    public static boolean isNarrator(ServerPlayer player) {
        // Delegates to NarrativePermissions.isNarrator and reads no party state.
        return NarrativePermissions.isNarrator(player);
    }
}
