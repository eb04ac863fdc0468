package fr.evvirel.narrativecraft.utils;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.editors.cameraangle.CameraAngleMakerEditorMaker;
import fr.evvirel.narrativecraft.editors.interaction.InteractionMakerEditorMaker;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngle;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngleSerializer;
import fr.evvirel.narrativecraft.narrative.character.CharacterStory;
import fr.evvirel.narrativecraft.narrative.interaction.Interaction;
import fr.evvirel.narrativecraft.narrative.story.StoryHandler;
import fr.evvirel.narrativecraft.network.mainScreen.S2CMainScreenData;
import fr.evvirel.narrativecraft.network.mainScreen.S2COpenMainScreen;
import fr.evvirel.narrativecraft.session.PlayerSession;
import fr.evvirel.narrativecraft.network.S2CCharacterSkin;
import fr.evvirel.narrativecraft.network.S2CScreenClear;
import fr.evvirel.narrativecraft.platform.Services;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side helpers: players by id, packets to everyone, errors, skins.
 */
public class UtilsServer {

    /** The online player with that id, or null. */
    public static ServerPlayer getPlayerByUUID(UUID uuid) {
        MinecraftServer server = NarrativeCraftMod.getInstance().getServer();
        return server == null || uuid == null ? null : server.m_6846_().m_11259_(uuid);
    }

    /** Sends the mod's packet to every online player. */
    public static void broadcastPacket(CustomPacketPayload payload) {
        MinecraftServer server = NarrativeCraftMod.getInstance().getServer();
        if (server == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            Services.PACKET.sendToPlayer(player, payload);
        }
    }

    /** Sends a game packet to every online player. */
    public static void broadcastPacket(Packet<?> packet) {
        MinecraftServer server = NarrativeCraftMod.getInstance().getServer();
        if (server == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.f_8906_.m_9829_(packet);
        }
    }

    /** Reports the error to the player and closes the screen their client shows. */
    public static void sendErrorClearScreen(Component message, ServerPlayer player) {
        if (player == null) return;
        Utils.sendError(message, player);
        Services.PACKET.sendToPlayer(player, S2CScreenClear.INSTANCE);
    }

    /** Sends the character's skin file to each player; a character without one sends nothing. */
    public static void broadcastCharacterSkin(List<ServerPlayer> players, CharacterStory character) {
        File skin = character.getSkinFile();
        if (skin == null || !skin.isFile()) return;
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(skin.toPath());
        } catch (IOException e) {
            NarrativeCraftMod.LOGGER.error("Could not read the skin of {}", character.getId(), e);
            return;
        }
        S2CCharacterSkin packet = new S2CCharacterSkin(character.getId(), bytes);
        for (ServerPlayer player : players) {
            Services.PACKET.sendToPlayer(player, packet);
        }
    }

    /** Plays the interaction for the session: it becomes the active one, and its editor opens in PRODUCTION. */
    public static void enterInteraction(PlayerSession session, Interaction interaction) {
        session.setActiveInteraction(interaction);
        if (session.getEditor() != null) session.getEditor().stop();
        InteractionMakerEditorMaker editor = new InteractionMakerEditorMaker(interaction, session, NarrativeEnvironment.PRODUCTION);
        session.setEditor(editor);
        editor.init();
    }

    /** Plays the interaction for each session of the party. */
    public static void enterInteractionForParty(Interaction interaction) {
        for (PlayerSession session : NarrativeCraftMod.getInstance().getPartyManager().getParty().getSessions()) {
            enterInteraction(session, interaction);
        }
    }

    /** Sends the main screen and opens it; it offers to continue when a save exists. */
    public static void openMainScreenToPlayer(ServerPlayer player) {
        PlayerSession session = NarrativeCraftMod.getInstance().getPlayerSessionManager().getByPlayer(player);
        StoryHandler storyHandler = session == null ? null : session.getStoryHandler();
        openMainScreenToPlayer(player, storyHandler != null && storyHandler.hasFinishedStory());
    }

    /** The main screen's characters stand where they were captured, as a camera angle's placements do, until the story starts. */
    public static void openMainScreenToPlayer(ServerPlayer player, boolean finishedStory) {
        CameraAngle mainScreen = NarrativeCraftMod.getInstance().getMainScreenData();
        Services.PACKET.sendToPlayer(player, new S2CMainScreenData(CameraAngleSerializer.serializeData(mainScreen)));
        PlayerSession session = NarrativeCraftMod.getInstance().getPlayerSessionManager().getByPlayer(player);
        if (session != null && !mainScreen.getCharacterPlacements().isEmpty()) {
            if (session.getEditor() != null) session.getEditor().stop();
            CameraAngleMakerEditorMaker placements = new CameraAngleMakerEditorMaker(mainScreen, session);
            session.setEditor(placements);
            mainScreen.getCharacterPlacements().forEach(placements::addPlacement);
            placements.sendPoses();
        }
        Services.PACKET.sendToPlayer(player, new S2COpenMainScreen(Files.exists(StoryHandler.saveFile()), finishedStory));
    }

    /** The story starts: the main screen's characters leave the player's world. */
    public static void closeMainScreen(ServerPlayer player) {
        PlayerSession session = NarrativeCraftMod.getInstance().getPlayerSessionManager().getByPlayer(player);
        if (session != null && session.getEditor() instanceof CameraAngleMakerEditorMaker placements
                && placements.getCameraAngle() == NarrativeCraftMod.getInstance().getMainScreenData()) {
            placements.stop();
            session.setEditor(null);
        }
    }
}
