package fr.evvirel.narrativecraft.narrative.party;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.managers.CharacterManager;
import fr.evvirel.narrativecraft.managers.PlayerSessionManager;
import fr.evvirel.narrativecraft.narrative.chapter.Chapter;
import fr.evvirel.narrativecraft.narrative.character.CharacterStory;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.narrative.story.StoryHandler;
import fr.evvirel.narrativecraft.network.S2CPlayerSession;
import fr.evvirel.narrativecraft.network.party.S2CPartyLobby;
import fr.evvirel.narrativecraft.network.party.S2CPartyStateSync;
import fr.evvirel.narrativecraft.network.party.S2CVoteUpdate;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.server.settings.NarrativeServerSettings;
import fr.evvirel.narrativecraft.session.PlayerSession;
import fr.evvirel.narrativecraft.utils.FakePlayer;
import fr.evvirel.narrativecraft.utils.NarrativePermissions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class NarrativeParty {

    /**
     * Insertion-ordered, so electNewLeader and every JSON roster list members in the order they
     * first joined.
     */
    private final Map<UUID, PartyMember> members = new LinkedHashMap<>();
    private PartyState state = PartyState.IDLE;
    private @Nullable UUID leaderId;
    private @Nullable StoryHandler storyHandler;
    private @Nullable VoteSession activeVote;
    private @Nullable String pendingKnot;
    /**
     * Ticks left until tickVote next pushes a vote snapshot; openVote zeroes it so the first tick
     * syncs at once.
     */
    private int voteSyncCooldown;
    // Lobby theme index sent to clients with the lobby snapshot.
    private int lobbyTheme = 0;

    public int getLobbyTheme() {
        return lobbyTheme;
    }

    public void setLobbyTheme(int lobbyTheme) {
        this.lobbyTheme = lobbyTheme;
    }

    public PartyState getState() {
        return state;
    }

    public void setState(PartyState state) {
        this.state = state;
    }

    public boolean isPlaying() {
        return state == PartyState.PLAYING;
    }

    public boolean isLobbyOpen() {
        return state == PartyState.LOBBY;
    }

    public Collection<PartyMember> getMembers() {
        return members.values();
    }

    public @Nullable PartyMember getMember(UUID playerId) {
        return members.get(playerId);
    }

    public @Nullable PartyMember getMember(ServerPlayer player) {
        // A null player yields null rather than throwing.
        return player == null ? null : members.get(player.m_20148_());
    }

    public boolean isMember(ServerPlayer player) {
        return player != null && members.containsKey(player.m_20148_());
    }

    /**
     * Linear scan; returns the first member whose seat matches, or null for a null id or an
     * unclaimed character.
     */
    public @Nullable PartyMember getMemberByCharacter(UUID characterId) {
        if (characterId == null) {
            return null;
        }
        for (PartyMember member : members.values()) {
            if (characterId.equals(member.getCharacterId())) {
                return member;
            }
        }
        return null;
    }

    /**
     * Re-adding a known player marks them online and refreshes their name, but keeps their color,
     * character and ready flag. A member added while the party has no leader becomes leader.
     */
    public PartyMember addMember(ServerPlayer player) {
        // Keyed by the player's UUID, so a rejoin finds the same entry instead of creating a
        // duplicate.
        PartyMember existing = members.get(player.m_20148_());
        if (existing != null) {
            existing.setOnline(true);
            existing.setPlayerName(player.m_7755_().getString());
            // Covers a party whose leader left and was not replaced because nobody was online at
            // that time.
            if (leaderId == null) {
                leaderId = player.m_20148_();
            }
            return existing;
        }
        PartyMember member = new PartyMember(player);
        // Picks the first palette color no current member holds; once all eight are taken every
        // newcomer gets PartyColors.DEFAULT and colors start repeating.
        member.setColor(PartyColors.firstFree(takenColors()));
        members.put(player.m_20148_(), member);
        if (leaderId == null) {
            leaderId = player.m_20148_();
        }
        return member;
    }

    /**
     * Order matters: the NPC is despawned while the removed entry is still in hand, and the leader
     * is re-elected only after the member is gone, so they cannot be picked again.
     */
    public void removeMember(UUID playerId) {
        PartyMember removed = members.remove(playerId);
        if (removed != null) {
            despawnOfflineNpc(removed);
        }
        if (playerId.equals(leaderId)) {
            electNewLeader();
        }
        if (activeVote != null) {
            // Drops the player from an open vote so it is not left waiting on someone who has
            // left.
            activeVote.removeVoter(playerId);
        }
    }

    private List<Integer> takenColors() {
        List<Integer> taken = new ArrayList<>();
        for (PartyMember member : members.values()) {
            taken.add(member.getColor());
        }
        return taken;
    }

    public @Nullable UUID getLeaderId() {
        return leaderId;
    }

    public void setLeaderId(@Nullable UUID leaderId) {
        this.leaderId = leaderId;
    }

    public boolean isLeader(ServerPlayer player) {
        return player != null && player.m_20148_().equals(leaderId);
    }

    /**
     * Picks the first online member in join order; if nobody is online the party is left with no
     * leader until addMember sets one.
     */
    private void electNewLeader() {
        leaderId = null;
        for (PartyMember member : members.values()) {
            if (member.isOnline()) {
                leaderId = member.getPlayerId();
                return;
            }
        }
    }

    public @Nullable ServerPlayer getLeaderPlayer() {
        if (leaderId == null) {
            return null;
        }
        MinecraftServer server = NarrativeCraftMod.getInstance().getServer();
        if (server == null) {
            return null;
        }
        // Returns null when the leader's id does not resolve to a player on the server.
        return server.m_6846_().m_11259_(leaderId);
    }

    /**
     * Membership here comes from the server lookup, not from each member's online flag; members
     * whose id does not resolve are skipped.
     */
    public List<ServerPlayer> getOnlinePlayers() {
        MinecraftServer server = NarrativeCraftMod.getInstance().getServer();
        List<ServerPlayer> players = new ArrayList<>();
        if (server == null) {
            return players;
        }
        for (PartyMember member : members.values()) {
            ServerPlayer player = server.m_6846_().m_11259_(member.getPlayerId());
            if (player != null) {
                players.add(player);
            }
        }
        return players;
    }

    // Online player who holds the given character, if any.
    public @Nullable ServerPlayer getPlayerControllingCharacter(UUID characterId) {
        // Requires both the member's online flag and a successful server lookup.
        PartyMember member = getMemberByCharacter(characterId);
        if (member == null || !member.isOnline()) {
            return null;
        }
        MinecraftServer server = NarrativeCraftMod.getInstance().getServer();
        return server == null ? null : server.m_6846_().m_11259_(member.getPlayerId());
    }

    /**
     * Same server lookup as getOnlinePlayers, but members without a seat (viewers) are left out.
     */
    public List<ServerPlayer> getOnlinePlayersWithCharacter() {
        MinecraftServer server = NarrativeCraftMod.getInstance().getServer();
        List<ServerPlayer> players = new ArrayList<>();
        if (server == null) {
            return players;
        }
        for (PartyMember member : members.values()) {
            if (!member.hasCharacter()) {
                continue;
            }
            ServerPlayer player = server.m_6846_().m_11259_(member.getPlayerId());
            if (player != null) {
                players.add(player);
            }
        }
        return players;
    }

    // True when more than one player shares the story.
    public boolean isCoop() {
        // Counts every member, offline ones included.
        return members.size() > 1;
    }

    // Sessions of every online member.
    public List<PlayerSession> getSessions() {
        PlayerSessionManager manager = NarrativeCraftMod.getInstance().getPlayerSessionManager();
        List<PlayerSession> sessions = new ArrayList<>();
        // Online players without a session in the manager are skipped.
        for (ServerPlayer player : getOnlinePlayers()) {
            PlayerSession session = manager.getByPlayer(player);
            if (session != null) {
                sessions.add(session);
            }
        }
        return sessions;
    }

    public void broadcast(CustomPacketPayload payload) {
        for (ServerPlayer player : getOnlinePlayers()) {
            Services.PACKET.sendToPlayer(player, payload);
        }
    }

    /**
     * A null excluded id excludes nobody, since no player UUID equals null.
     */
    public void broadcastExcept(@Nullable UUID excluded, CustomPacketPayload payload) {
        for (ServerPlayer player : getOnlinePlayers()) {
            if (player.m_20148_().equals(excluded)) {
                continue;
            }
            Services.PACKET.sendToPlayer(player, payload);
        }
    }

    public void broadcastMessage(Component message) {
        for (ServerPlayer player : getOnlinePlayers()) {
            player.m_213846_(message);
        }
    }

    public @Nullable StoryHandler getStoryHandler() {
        return storyHandler;
    }

    public void setStoryHandler(@Nullable StoryHandler storyHandler) {
        this.storyHandler = storyHandler;
        // Collects sessions already given the handler so the handler's own session is not set
        // twice.
        Set<PlayerSession> covered = new HashSet<>();
        for (PlayerSession session : getSessions()) {
            session.setStoryHandler(storyHandler);
            covered.add(session);
        }
        // Also cover the handler's own session when it was not among the members' sessions.
        if (storyHandler != null && storyHandler.getPlayerSession() != null && covered.add(storyHandler.getPlayerSession())) {
            storyHandler.getPlayerSession().setStoryHandler(storyHandler);
        }
    }

    // Brings a newly-joined player up to the party's current chapter/scene and StoryHandler.
    public void attachSession(PlayerSession session) {
        // Runs before the null check, so attaching while no story runs clears any handler the
        // session held.
        session.setStoryHandler(storyHandler);
        if (storyHandler == null) {
            return;
        }
        PlayerSession reference = storyHandler.getPlayerSession();
        // Without a reference session that already has both a chapter and a scene there is no
        // position to copy, and the new session keeps only the handler.
        if (reference == null || reference.getChapter() == null || reference.getScene() == null) {
            return;
        }
        session.apply(reference.getChapter(), reference.getScene());
        // The packet tells the client which chapter and scene the server session was just moved
        // to.
        Services.PACKET.sendToPlayer(session.getPlayer(), new S2CPlayerSession(reference.getChapter().getId(), reference.getScene().getId()));
    }

    public void applyScene(Chapter chapter, Scene scene) {
        for (PlayerSession session : getSessions()) {
            session.apply(chapter, scene);
            // Each server session change is mirrored to its own client with the chapter and scene
            // ids.
            Services.PACKET.sendToPlayer(session.getPlayer(), new S2CPlayerSession(chapter.getId(), scene.getId()));
        }
    }

    public @Nullable String getPendingKnot() {
        return pendingKnot;
    }

    public void setPendingKnot(@Nullable String pendingKnot) {
        this.pendingKnot = pendingKnot;
    }

    // ---- Main seats: each main character can be claimed by one player ----

    public List<CharacterStory> mainCharacters() {
        CharacterManager manager = NarrativeCraftMod.getInstance().getCharacterManager();
        List<CharacterStory> mains = new ArrayList<>();
        for (CharacterStory character : manager.getList()) {
            if (character.getMainCharacterAttribute().isMainCharacter()) {
                mains.add(character);
            }
        }
        return mains;
    }

    /**
     * Compares claimed seats with the number of main characters; for example 3 mains with 2
     * members seated gives 2 < 3, so a seat is free.
     */
    public boolean hasFreeSeat() {
        int claimed = 0;
        for (PartyMember member : members.values()) {
            if (member.hasCharacter()) {
                claimed++;
            }
        }
        return claimed < mainCharacters().size();
    }

    // Returns false if the player is not a member, the lobby is not open, or the character
    // is already taken or is not a main-character seat.
    public boolean claimCharacter(ServerPlayer player, UUID characterId) {
        PartyMember member = members.get(player.m_20148_());
        if (member == null) {
            return false;
        }
        if (state != PartyState.LOBBY) {
            return false;
        }
        CharacterStory character = NarrativeCraftMod.getInstance().getCharacterManager().getById(characterId);
        if (character == null || !character.getMainCharacterAttribute().isMainCharacter()) {
            return false;
        }
        // A member may re-claim their own seat; claiming a different one replaces their character
        // id, which frees the old seat because seats are derived from members' ids.
        PartyMember holder = getMemberByCharacter(characterId);
        if (holder != null && !holder.getPlayerId().equals(player.m_20148_())) {
            return false;
        }
        member.setCharacterId(characterId);
        return true;
    }

    /**
     * Fails for non-members, colors outside the palette, or a color another member holds;
     * re-picking one's own color succeeds.
     */
    public boolean setColor(ServerPlayer player, int color) {
        PartyMember member = members.get(player.m_20148_());
        if (member == null || !PartyColors.isValid(color)) {
            return false;
        }
        for (PartyMember other : members.values()) {
            if (other != member && other.getColor() == color) {
                return false;
            }
        }
        member.setColor(color);
        return true;
    }

    // True when every online member has a seat and has pressed ready.
    public boolean allReady() {
        // Offline members are ignored, so one disconnected member does not block the start; a
        // party with nobody online reports false.
        boolean any = false;
        for (PartyMember member : members.values()) {
            if (!member.isOnline()) {
                continue;
            }
            any = true;
            if (!member.hasCharacter() || !member.isReady()) {
                return false;
            }
        }
        return any;
    }

    public void clearReady() {
        for (PartyMember member : members.values()) {
            member.setReady(false);
        }
    }

    // ---- In-story majority votes (decisions / choices) ----

    public @Nullable VoteSession getActiveVote() {
        return activeVote;
    }

    public boolean isVoting() {
        return activeVote != null && !activeVote.isResolved();
    }

    // Opens a vote among the online members that hold a character (a viewer without one does not vote).
    // Returns false when fewer than 2 players can vote (nothing to majority).
    public boolean openVote(List<String> choices) {
        List<UUID> eligible = new ArrayList<>();
        for (PartyMember member : members.values()) {
            if (member.isOnline() && member.hasCharacter()) {
                eligible.add(member.getPlayerId());
            }
        }
        // With fewer than two eligible voters no vote is created and any current activeVote is
        // left as it was.
        if (eligible.size() < 2) {
            return false;
        }
        // The duration is converted from seconds to ticks at 20 per second; for example 15 seconds
        // gives a 300-tick vote.
        activeVote = new VoteSession(choices, eligible, NarrativeServerSettings.voteSeconds * 20);
        voteSyncCooldown = 0;
        syncVote();
        return true;
    }

    // Records a player's vote. Returns the resolved winning choice index once everyone has voted
    // (only when the "end when all voted" setting is on), else -1.
    public int onVote(ServerPlayer player, int index) {
        // Votes arriving with no open vote, or after resolution, are ignored and report -1.
        if (activeVote == null || activeVote.isResolved()) {
            return -1;
        }
        // The vote is synced before any finish, so clients see the final tally before the closed
        // packet.
        boolean everyoneVoted = activeVote.vote(player.m_20148_(), index);
        syncVote();
        if (everyoneVoted && NarrativeServerSettings.voteEndsWhenAllVoted) {
            return finishVote();
        }
        return -1;
    }

    // Advances the timer. Returns the resolved winning choice index once it elapses, else -1.
    // Also pushes a periodic sync so the countdown stays live on clients.
    public int tickVote() {
        if (activeVote == null || activeVote.isResolved()) {
            return -1;
        }
        // Re-sync frequently so the countdown feels live, but throttle so a full tally snapshot
        // is not resent every tick to every player.
        if (--voteSyncCooldown <= 0) {
            syncVote();
            voteSyncCooldown = 5;
        }
        // The sync above runs before the timer check, so the tick that ends the vote still sends
        // one last snapshot.
        if (activeVote.tick()) {
            return finishVote();
        }
        return -1;
    }

    /**
     * Only called while activeVote is non-null; the winner is read before the vote is dropped,
     * then every online member is told it closed.
     */
    private int finishVote() {
        int winner = activeVote.resolve();
        broadcast(S2CVoteUpdate.closed());
        activeVote = null;
        return winner;
    }

    /**
     * Unlike finishVote, no winner is computed; clients are just told the vote closed.
     */
    public void cancelVote() {
        if (activeVote == null) {
            return;
        }
        activeVote = null;
        broadcast(S2CVoteUpdate.closed());
    }

    private void syncVote() {
        if (activeVote == null) {
            return;
        }
        JsonObject root = new JsonObject();
        root.addProperty("active", true);
        root.addProperty("ticksLeft", activeVote.getTicksLeft());
        root.addProperty("totalTicks", activeVote.getTotalTicks());

        JsonArray choices = new JsonArray();
        for (String choice : activeVote.getChoices()) {
            choices.add(choice);
        }
        root.add("choices", choices);

        JsonArray counts = new JsonArray();
        for (int count : activeVote.counts()) {
            counts.add(count);
        }
        root.add("counts", counts);

        JsonArray voters = new JsonArray();
        for (var entry : activeVote.getVotes().entrySet()) {
            // A voter who has since left the party appears as "?" with the default color rather
            // than being dropped from the list.
            PartyMember member = members.get(entry.getKey());
            JsonObject voter = new JsonObject();
            voter.addProperty("playerId", entry.getKey().toString());
            voter.addProperty("name", member != null ? member.getPlayerName() : "?");
            voter.addProperty("color", member != null ? member.getColor() : PartyColors.DEFAULT);
            voter.addProperty("choice", entry.getValue());
            voters.add(voter);
        }
        root.add("voters", voters);

        // myVote and canVote are per-player, so each player gets a patched copy of the shared snapshot.
        Map<UUID, Integer> votes = activeVote.getVotes();
        for (ServerPlayer player : getOnlinePlayers()) {
            // Deep copy so one player's myVote and canVote fields do not leak into the next
            // player's packet.
            JsonObject perPlayer = root.deepCopy();
            // -1 marks a player who has not voted yet.
            perPlayer.addProperty("myVote", votes.getOrDefault(player.m_20148_(), -1));
            // Viewers without a seat and late joiners get false, since eligibility was fixed when
            // the vote opened.
            perPlayer.addProperty("canVote", activeVote.getEligible().contains(player.m_20148_()));
            Services.PACKET.sendToPlayer(player, new S2CVoteUpdate(true, perPlayer.toString()));
        }
    }

    // ---- Offline NPCs: a disconnected player's character stands in for them in the story ----

    public static final String OFFLINE_NPC_TAG = "nc_offline_npc";

    /**
     * Does nothing if the member already has an NPC, has no seat, or their character is unknown to
     * the manager.
     */
    public void spawnOfflineNpc(PartyMember member, ServerLevel level, Vec3 position) {
        if (member.getNpcEntity() != null) {
            return;
        }
        UUID characterId = member.getCharacterId();
        if (characterId == null) {
            return;
        }
        CharacterStory character = NarrativeCraftMod.getInstance().getCharacterManager().getById(characterId);
        if (character == null) {
            return;
        }
        // The NPC's profile takes the character's id and name, not the disconnected player's.
        FakePlayer npc = new FakePlayer(level, new GameProfile(character.getId(), character.getName()), true);
        npc.m_146884_(position);
        npc.m_20049_(OFFLINE_NPC_TAG);
        level.m_7967_(npc);
        member.setNpcEntity(npc);
        hideFromTabList(npc);
    }

    // A fake player spawns a real player-info entry that nothing removes, which leaves a ghost
    // line in the tab list. Drop it right after the entity is added.
    private void hideFromTabList(FakePlayer npc) {
        MinecraftServer server = NarrativeCraftMod.getInstance().getServer();
        if (server == null) {
            return;
        }
        ClientboundPlayerInfoRemovePacket remove = new ClientboundPlayerInfoRemovePacket(List.of(npc.m_20148_()));
        // Sent to every player on the server, not only party members, because the ghost entry is
        // visible to all.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.f_8906_.m_9829_(remove);
        }
    }

    /**
     * A member without an NPC is a no-op; the reference is cleared last so a later spawnOfflineNpc
     * can create a new one.
     */
    public void despawnOfflineNpc(PartyMember member) {
        Entity npc = member.getNpcEntity();
        if (npc == null) {
            return;
        }
        npc.m_142687_(Entity.RemovalReason.DISCARDED);
        // Drop the NPC's tab-list entry too.
        if (npc instanceof FakePlayer fakePlayer) {
            MinecraftServer server = NarrativeCraftMod.getInstance().getServer();
            if (server != null) {
                ClientboundPlayerInfoRemovePacket remove = new ClientboundPlayerInfoRemovePacket(List.of(fakePlayer.m_20148_()));
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    player.f_8906_.m_9829_(remove);
                }
            }
        }
        member.setNpcEntity(null);
    }

    // Keeps every living offline NPC near the party leader so it "follows" in the scene.
    public void tickOfflineNpcs() {
        // Without an online leader no NPC moves this tick.
        ServerPlayer leader = getLeaderPlayer();
        if (leader == null) {
            return;
        }
        double follow = NarrativeServerSettings.offlineNpcFollowDistance;
        for (PartyMember member : members.values()) {
            Entity npc = member.getNpcEntity();
            // Members without an NPC, or whose NPC fails the m_6084_ check, are skipped and not
            // despawned here.
            if (npc == null || !npc.m_6084_()) {
                continue;
            }
            if (npc.m_9236_() != leader.m_9236_()) {
                // Despawn must come first: spawnOfflineNpc returns early while the member still
                // holds an NPC reference.
                despawnOfflineNpc(member);
                spawnOfflineNpc(member, (ServerLevel) leader.m_9236_(), leader.m_20182_());
                continue;
            }
            double distance = npc.m_20182_().m_82554_(leader.m_20182_());
            // Beyond 32 blocks the NPC is teleported straight to the leader instead of walking.
            if (distance > 32.0) {
                npc.m_6021_(leader.m_20185_(), leader.m_20186_(), leader.m_20189_());
                continue;
            }
            // Inside the configured follow distance the NPC stays still.
            if (distance <= follow) {
                continue;
            }
            // Ease toward the leader instead of teleporting.
            Vec3 step = leader.m_20182_().m_82546_(npc.m_20182_()).m_82541_().m_82490_(0.18);
            // Only x and z change, so the NPC keeps its own height while easing.
            npc.m_6034_(npc.m_20185_() + step.f_82479_, npc.m_20186_(), npc.m_20189_() + step.f_82481_);
            // Face the leader.
            double deltaX = leader.m_20185_() - npc.m_20185_();
            double deltaZ = leader.m_20189_() - npc.m_20189_();
            // atan2 gives the angle from +X, so subtracting 90 turns it into a yaw; a leader due
            // +Z gives atan2(1, 0) = 90 degrees, so the yaw is 0.
            float yaw = (float) (Math.toDegrees(Math.atan2(deltaZ, deltaX)) - 90);
            npc.m_146922_(yaw);
            npc.m_5616_(yaw);
        }
    }

    /**
     * Returns a fresh copy of the server's player list, or an empty list when there is no server.
     */
    private List<ServerPlayer> allServerPlayers() {
        MinecraftServer server = NarrativeCraftMod.getInstance().getServer();
        if (server == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(server.m_6846_().m_11314_());
    }

    // Pushes the current seat layout + roster to every server player (seated members and viewers).
    public void syncLobbyToAll() {
        for (ServerPlayer player : allServerPlayers()) {
            // Each player gets their own JSON because lobbyJson fills in youId and youAreAdmin for
            // that viewer.
            Services.PACKET.sendToPlayer(player, new S2CPartyLobby(true, lobbyJson(player)));
        }
    }

    // Tells every server player the lobby is closed.
    public void closeLobbyForAll() {
        for (ServerPlayer player : allServerPlayers()) {
            Services.PACKET.sendToPlayer(player, S2CPartyLobby.close());
        }
    }

    public void syncStateToAll() {
        for (ServerPlayer player : allServerPlayers()) {
            Services.PACKET.sendToPlayer(player, new S2CPartyStateSync(stateJson(player)));
        }
    }

    // Lobby snapshot (seats, members, palette) as seen by the given viewer.
    public String lobbyJson(ServerPlayer viewer) {
        JsonObject root = new JsonObject();
        root.addProperty("state", state.name());
        // A missing leader or holder is sent as an empty string, and an unheld seat has
        // takenByColor 0, so clients never receive JSON nulls.
        root.addProperty("leaderId", leaderId == null ? "" : leaderId.toString());
        root.addProperty("youId", viewer.m_20148_().toString());
        root.addProperty("youAreAdmin", NarrativePermissions.isNarrator(viewer));
        root.addProperty("allReady", allReady());
        root.addProperty("theme", lobbyTheme);

        JsonArray characters = new JsonArray();
        for (CharacterStory character : mainCharacters()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", character.getId().toString());
            entry.addProperty("name", character.getName());
            entry.addProperty("description", character.getDescription() == null ? "" : character.getDescription());
            PartyMember holder = getMemberByCharacter(character.getId());
            entry.addProperty("takenBy", holder == null ? "" : holder.getPlayerId().toString());
            entry.addProperty("takenByName", holder == null ? "" : holder.getPlayerName());
            entry.addProperty("takenByColor", holder == null ? 0 : holder.getColor());
            characters.add(entry);
        }
        root.add("characters", characters);
        root.add("members", membersJson());

        JsonArray palette = new JsonArray();
        for (int color : PartyColors.PALETTE) {
            palette.add(color);
        }
        root.add("palette", palette);
        return root.toString();
    }

    // Party state snapshot (leader, members, seat assignments) as seen by the given viewer.
    public String stateJson(ServerPlayer viewer) {
        JsonObject root = new JsonObject();
        root.addProperty("state", state.name());
        root.addProperty("leaderId", leaderId == null ? "" : leaderId.toString());
        root.addProperty("youId", viewer.m_20148_().toString());
        // Compared against the raw field, so with no leader every viewer gets false.
        root.addProperty("youAreLeader", viewer.m_20148_().equals(leaderId));
        root.addProperty("youAreAdmin", NarrativePermissions.isNarrator(viewer));
        root.add("members", membersJson());
        return root.toString();
    }

    private JsonArray membersJson() {
        JsonArray array = new JsonArray();
        for (PartyMember member : members.values()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("playerId", member.getPlayerId().toString());
            entry.addProperty("name", member.getPlayerName());
            entry.addProperty("characterId", member.getCharacterId() == null ? "" : member.getCharacterId().toString());
            // A stored character id the manager no longer knows still goes out as characterId, but
            // with an empty characterName.
            CharacterStory character = member.getCharacterId() == null
                    ? null
                    : NarrativeCraftMod.getInstance().getCharacterManager().getById(member.getCharacterId());
            entry.addProperty("characterName", character == null ? "" : character.getName());
            entry.addProperty("color", member.getColor());
            entry.addProperty("ready", member.isReady());
            entry.addProperty("online", member.isOnline());
            array.add(entry);
        }
        return array;
    }

    /**
     * NPCs are despawned and the vote cancelled while the roster still exists, because both need
     * the members to find entities and recipients. State is set to IDLE before the final sync, so
     * every server player receives the emptied state.
     */
    public void reset() {
        for (PartyMember member : members.values()) {
            despawnOfflineNpc(member);
        }
        cancelVote();
        closeLobbyForAll();
        members.clear();
        leaderId = null;
        storyHandler = null;
        pendingKnot = null;
        state = PartyState.IDLE;
        syncStateToAll();
    }
}
