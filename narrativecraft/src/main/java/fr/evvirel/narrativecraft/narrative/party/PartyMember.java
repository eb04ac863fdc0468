package fr.evvirel.narrativecraft.narrative.party;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * One player of the party: the main character they claimed, their color, and whether they are online and ready.
 * While they are offline in a running story, an NPC stands in for their character.
 */
public class PartyMember {

    private final UUID playerId;
    private String playerName;
    private @Nullable UUID characterId;
    private int color = PartyColors.DEFAULT;
    private boolean online = true;
    private boolean ready;
    private @Nullable Entity npcEntity;

    public PartyMember(ServerPlayer player) {
        this.playerId = player.m_20148_();
        this.playerName = player.m_7755_().getString();
    }

    public UUID getPlayerId() {
        return playerId;
    }

    /** The member's player while the server has them online, else null. */
    public @Nullable ServerPlayer getPlayer(MinecraftServer server) {
        return server == null ? null : server.m_6846_().m_11259_(playerId);
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public @Nullable UUID getCharacterId() {
        return characterId;
    }

    public void setCharacterId(@Nullable UUID characterId) {
        this.characterId = characterId;
    }

    public boolean hasCharacter() {
        return characterId != null;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public @Nullable Entity getNpcEntity() {
        return npcEntity;
    }

    public void setNpcEntity(@Nullable Entity npcEntity) {
        this.npcEntity = npcEntity;
    }
}
