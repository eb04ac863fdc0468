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

    private java.nio.file.Path worldPath = java.nio.file.Path.of("world");

    /** Where the host keeps the world's folder. */
    public void setWorldPath(java.nio.file.Path worldPath) {
        this.worldPath = worldPath;
    }

    /** getWorldPath */
    public java.nio.file.Path m_129843_(net.minecraft.world.level.storage.LevelResource resource) {
        return worldPath.resolve(resource.m_78187_()).normalize();
    }

    private final java.util.Map<java.util.UUID, Integer> operators = new java.util.HashMap<>();
    private net.minecraft.commands.Commands commands;

    /** getProfilePermissions */
    public int m_129944_(com.mojang.authlib.GameProfile profile) {
        return operators.getOrDefault(profile.getId(), 0);
    }

    /** The operator level of a profile, as the ops list gives it. */
    public void setOperator(com.mojang.authlib.GameProfile profile, int level) {
        operators.put(profile.getId(), level);
    }

    /** getCommands: made, and so registered by the mods, on first use. */
    public net.minecraft.commands.Commands m_129892_() {
        if (commands == null) {
            commands = new net.minecraft.commands.Commands();
        }
        return commands;
    }

    /** createCommandSourceStack: the console, at level 4, printing to the log. */
    public net.minecraft.commands.CommandSourceStack m_129893_() {
        return new net.minecraft.commands.CommandSourceStack(
                message -> org.slf4j.LoggerFactory.getLogger(MinecraftServer.class).info(message.getString()),
                net.minecraft.world.phys.Vec3.f_82478_, overworld, 4, "Server", this, null, false);
    }

    /** isSingleplayer: a dedicated server is not. */
    public boolean m_129792_() {
        return false;
    }

    private net.minecraft.server.players.PlayerList playerList;

    /** getPlayerList */
    public net.minecraft.server.players.PlayerList m_6846_() {
        if (playerList == null) playerList = new net.minecraft.server.players.PlayerList(players);
        return playerList;
    }
}
