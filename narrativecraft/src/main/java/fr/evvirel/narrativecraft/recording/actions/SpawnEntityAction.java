/*
 * Marks the tick an entity entered the recording and carries no payload. On playback it has the
 * context rebuild the entity, and it reports whether one now exists. Its rewind snapshot is a
 * SilentDeathAction at the same tick.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;
import java.util.List;

/**
 * The tick at which an entity came into the recording: playback builds its stand-in entity then.
 */
public class SpawnEntityAction extends AbstractAction {

    public static final String ID = "spawn_entity";

    public SpawnEntityAction(int tick) {
        super(tick);
    }

    /** Rewinding before the spawn takes the entity away again. */
    @Override
    public List<AbstractAction> createRewindSnapshot(IPlaybackContext context, IPlaybackSession session) {
        return List.of(new SilentDeathAction(tick, true));
    }

    /**
     * The tick, passed to the base constructor, is the whole record, so write and read do nothing.
     */
    @Override
    public void write(Action.Writer writer) throws IOException {
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        context.respawnEntity();
        // IGNORED when respawnEntity left the context without an entity, otherwise OK.
        return context.getEntity() == null ? ActionResult.IGNORED : ActionResult.OK;
    }
}
