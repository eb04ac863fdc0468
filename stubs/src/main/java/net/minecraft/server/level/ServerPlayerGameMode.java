package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/* Stand-in for Minecraft's ServerPlayerGameMode: the members the mod calls, in their plainest working form. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** getGameModeForPlayer */
    public GameType m_9290_() {
        return player.gameMode();
    }
}
