package fr.evvirel.narrativecraft.managers;

import fr.evvirel.narrativecraft.editors.EditorMaker;
import fr.evvirel.narrativecraft.session.PlayerSession;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/** The sessions of the players on the server, one each: made on join, dropped on leave. */
public class PlayerSessionManager {

    private final List<PlayerSession> sessions = new ArrayList<>();

    /** A new session for a player replaces the one they had. */
    public void add(PlayerSession session) {
        sessions.removeIf(other -> other.getPlayer().m_20148_().equals(session.getPlayer().m_20148_()));
        sessions.add(session);
    }

    public void remove(PlayerSession session) {
        sessions.remove(session);
    }

    public PlayerSession getByPlayer(ServerPlayer player) {
        if (player == null) return null;
        for (PlayerSession session : sessions) {
            if (session.getPlayer().m_20148_().equals(player.m_20148_())) return session;
        }
        return null;
    }

    public List<PlayerSession> getList() {
        return sessions;
    }

    /** The player's open editor when it is of the given type, else null. */
    public <T extends EditorMaker> T getEditor(ServerPlayer player, Class<T> type) {
        PlayerSession session = getByPlayer(player);
        return session != null && type.isInstance(session.getEditor()) ? type.cast(session.getEditor()) : null;
    }

    public void tick() {
        for (PlayerSession session : List.copyOf(sessions)) {
            session.tick();
        }
    }
}
