/*
 * Records a player's game mode as an int id and sets it back on playback. Only a ServerPlayer
 * context takes it, and anything else gets IGNORED. Rewinds run it too, and differs reports a
 * change only when the mode itself changed.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/**
 * A player's game mode from a tick on, stored by its id.
 */
public class GameModeAction extends AbstractAction {

    public static final String ID = "gamemode";

    /**
     * SURVIVAL until read replaces it in an action built from a tick alone.
     */
    private GameType gameType = GameType.SURVIVAL;

    public GameModeAction(int tick, GameType gameType) {
        super(tick);
        this.gameType = gameType;
    }

    public GameModeAction(int tick) {
        super(tick);
    }

    @Override
    public boolean differs(AbstractAction other) {
        return !(other instanceof GameModeAction that) || gameType != that.gameType;
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        // Written as the game type's int id and mapped back by GameType's own lookup in read, so
        // the two calls must agree on ids.
        writer.addInt(gameType.m_46392_());
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        gameType = GameType.m_46393_(reader.readInt());
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        if (!(context.getEntity() instanceof ServerPlayer player)) return ActionResult.IGNORED;
        player.m_143403_(gameType);
        return ActionResult.OK;
    }

    @Override
    public boolean shouldExecuteOnRewind() {
        return true;
    }
}
