package fr.evvirel.narrativecraft.api.recording.action;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;

import java.io.IOException;
import java.util.List;

/**
 * One recorded thing an entity did at a tick. It is written under its id, read back through the
 * action registry, and executed on the playback entity when the playback reaches its tick.
 */
public abstract class AbstractAction {

    protected int tick;

    public AbstractAction(int tick) {
        this.tick = tick;
    }

    public int getTick() {
        return tick;
    }

    public abstract void write(Action.Writer writer) throws IOException;

    public abstract void read(Action.Reader reader) throws IOException;

    public abstract String getId();

    public abstract ActionResult execute(IPlaybackContext context, IPlaybackSession session);

    /**
     * Taken just before the action executes: the actions that undo it when a playback rewinds past
     * its tick. None by default.
     */
    public List<AbstractAction> createRewindSnapshot(IPlaybackContext context, IPlaybackSession session) {
        return List.of();
    }

    /**
     * For state sampled every tick: whether this action changes anything against the last one of
     * its kind. A recording keeps a sample only when it differs.
     */
    public boolean differs(AbstractAction other) {
        return true;
    }

    /**
     * Whether a rewind reapplies the last action of this kind at or before the target tick.
     */
    public boolean shouldExecuteOnRewind() {
        return false;
    }
}
