package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/* Stand-in for Minecraft's MinecraftServer: the members the mod calls, in their plainest working form. */
/** The server: one level and the players on it; ticks run when the host calls them. */
public abstract class MinecraftServer {
    private final List<ServerPlayer> players = new ArrayList<>();
    private ServerLevel overworld;
    private int tickCount;

    /** overworld */
    public ServerLevel m_129783_() {
        return overworld;
    }

    public void setOverworld(ServerLevel overworld) {
        this.overworld = overworld;
    }

    /** getPlayerList().getPlayers() */
    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** tickServer */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        if (overworld != null) {
            overworld.tickTime();
        }
    }

    private net.minecraft.server.players.PlayerList playerList;

    /** getPlayerList */
    public net.minecraft.server.players.PlayerList m_6846_() {
        if (playerList == null) playerList = new net.minecraft.server.players.PlayerList(players);
        return playerList;
    }
}
