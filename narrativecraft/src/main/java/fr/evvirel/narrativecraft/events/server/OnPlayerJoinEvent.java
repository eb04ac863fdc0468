package fr.evvirel.narrativecraft.events.server;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.files.DeserializationResult;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryInit;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngle;
import fr.evvirel.narrativecraft.narrative.eyes.EyePresetStore;
import fr.evvirel.narrativecraft.narrative.eyes.ServerEyeTextures;
import fr.evvirel.narrativecraft.narrative.party.NarrativeParty;
import fr.evvirel.narrativecraft.narrative.party.PartyMember;
import fr.evvirel.narrativecraft.narrative.party.PartyState;
import fr.evvirel.narrativecraft.network.eyes.S2CEyePresets;
import fr.evvirel.narrativecraft.network.eyes.S2CEyeTexture;
import fr.evvirel.narrativecraft.network.handlers.ServerPacketHandler;
import fr.evvirel.narrativecraft.network.interaction.C2SRequestInteractionIcons;
import fr.evvirel.narrativecraft.network.party.S2CNarratorStatus;
import fr.evvirel.narrativecraft.network.story.S2CNotifyClientPlayStory;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.server.settings.NarrativeServerSettings;
import fr.evvirel.narrativecraft.session.PlayerSession;
import fr.evvirel.narrativecraft.utils.NarrativePermissions;
import fr.evvirel.narrativecraft.utils.Translation;
import fr.evvirel.narrativecraft.utils.Utils;
import fr.evvirel.narrativecraft.utils.UtilsServer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class OnPlayerJoinEvent {

    /**
     * Steps run in this order: send entry data and custom images, report corrupt entries, register the session, send
     * narrator status, rejoin the party, then possibly open the main screen.
     */
    public static void onPlayerJoin(ServerPlayer player) {
        NarrativeEntryInit.sendDataToPlayer(player);
        // The custom eye textures, eye presets and interaction icons, as a change sends them to everyone.
        for (ServerEyeTextures.Entry texture : ServerEyeTextures.readAll()) {
            Services.PACKET.sendToPlayer(player, new S2CEyeTexture(texture.kind(), texture.name(), texture.png()));
        }
        Services.PACKET.sendToPlayer(player, new S2CEyePresets(EyePresetStore.snapshotJson()));
        ServerPacketHandler.requestInteractionIcons(new C2SRequestInteractionIcons(), player);
        // Each entry that failed to load produces one error message for every joining player.
        for(DeserializationResult<?> deserializationResult : NarrativeCraftMod.getInstance().getCorruptedDeserialization()) {
            Utils.sendError(Translation.message("error.corrupted_entry", deserializationResult.folderName()), player);
        }
        // The session is added to the manager before rejoinParty, which may attach it to the
        // running party story.
        PlayerSession playerSession = new PlayerSession(player);
        NarrativeCraftMod.getInstance().getPlayerSessionManager().add(playerSession);
        // Tell the player's client whether they are a narrator.
        Services.PACKET.sendToPlayer(player, new S2CNarratorStatus(NarrativePermissions.isNarrator(player)));

        // Rejoin: if the player is already a party member, reclaim their character.
        // This runs before the main-screen auto-open below.
        rejoinParty(player, playerSession);

        CameraAngle mainScreen = NarrativeCraftMod.getInstance().getMainScreenData();
        // The main screen opens only when the setting is on, its camera list is not empty, and the
        // m_129792_ check passes.
        if(NarrativeServerSettings.showMainScreenOnJoin
                && !mainScreen.getCameras().isEmpty()
                && player.m_9236_().m_7654_().m_129792_()) {
            UtilsServer.openMainScreenToPlayer(player);
        }
    }

    /**
     * If the joining player is a known party member, mark them online and, while the story is
     * playing, re-attach their session to it.
     */
    private static void rejoinParty(ServerPlayer player, PlayerSession playerSession) {
        // No null check on getParty(), so a party is expected to always exist.
        NarrativeParty party = NarrativeCraftMod.getInstance().getPartyManager().getParty();
        PartyMember member = party.getMember(player);
        if (member == null) {
            // Not a known party member. If the party isn't idle, re-sync the current state
            // so the joining player sees it.
            if (party.getState() != fr.evvirel.narrativecraft.narrative.party.PartyState.IDLE) {
                party.syncStateToAll();
            }
            return;
        }
        member.setOnline(true);
        member.setPlayerName(player.m_7755_().getString());
        // Removes any offline NPC standing in for this member, since the player takes the
        // character back.
        party.despawnOfflineNpc(member);
        // Host transfer: if there's no leader anymore, the first player back becomes the new host.
        if (party.getLeaderId() == null) {
            party.setLeaderId(player.m_20148_());
        }

        // Only while the story is playing is the session attached and gameplay mode enabled.
        // Otherwise the member is just marked online again.
        if (party.isPlaying()) {
            party.attachSession(playerSession);
            // Put them back into gameplay as their character, in the running story.
            playerSession.setGameplayMode(true);
            Services.PACKET.sendToPlayer(player, new S2CNotifyClientPlayStory());
        }
        // State is synced to everyone after all changes. Lobby data is sent only while the lobby
        // is open.
        party.syncStateToAll();
        if (party.isLobbyOpen()) {
            party.syncLobbyToAll();
        }
        party.broadcastMessage(Component.m_237113_(member.getPlayerName() + " is back — they take their character again.").m_130940_(ChatFormatting.GREEN));
    }

}
