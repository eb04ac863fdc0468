package fr.evvirel.narrativecraft.editors.interaction;

import fr.evvirel.narrativecraft.editors.EditorMaker;
import fr.evvirel.narrativecraft.files.NarrativeCraftFileRegistry;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.interaction.Interaction;
import fr.evvirel.narrativecraft.network.BiStopEditorMaker;
import fr.evvirel.narrativecraft.network.interaction.BiInteractionEnter;
import fr.evvirel.narrativecraft.network.interaction.S2CInteractionEditorData;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.session.PlayerSession;

/**
 * Server half of an interaction, entered in its editor (DEVELOPMENT) or in play (PRODUCTION).
 * Entering tells the player's client, which opens its side, and sends it the interaction's data;
 * a save writes the data the client sends back; stopping tells the client to close. Entering
 * gameplay leaves this editor running.
 */
public class InteractionMakerEditorMaker implements EditorMaker {

    private final Interaction interaction;
    private final PlayerSession playerSession;
    private final NarrativeEnvironment environment;

    public InteractionMakerEditorMaker(Interaction interaction, PlayerSession playerSession, NarrativeEnvironment environment) {
        this.interaction = interaction;
        this.playerSession = playerSession;
        this.environment = environment;
    }

    @Override
    public void init() {
        Services.PACKET.sendToPlayer(playerSession.getPlayer(), new BiInteractionEnter(
                interaction.getScene().getChapter().getId(), interaction.getScene().getId(), interaction.getId(), environment));
        Services.PACKET.sendToPlayer(playerSession.getPlayer(), new S2CInteractionEditorData(interaction.getId(), interaction.getDataJson()));
    }

    /**
     * Keeps the editor's data and writes the interaction's file. When the write fails the old data
     * comes back and false is returned.
     */
    public boolean save(String dataJson) {
        String old = interaction.getDataJson();
        interaction.setDataJson(dataJson);
        if (NarrativeCraftFileRegistry.getInstance().edit(interaction) == 1) {
            interaction.setDataJson(old);
            return false;
        }
        return true;
    }

    @Override
    public void stop() {
        Services.PACKET.sendToPlayer(playerSession.getPlayer(), BiStopEditorMaker.INSTANCE);
    }

    @Override
    public void tick() {
    }

    @Override
    public void teleportToEditorOrigin() {
    }

    @Override
    public NarrativeEnvironment getEnvironment() {
        return environment;
    }

    public Interaction getInteraction() {
        return interaction;
    }

    public PlayerSession getPlayerSession() {
        return playerSession;
    }
}
