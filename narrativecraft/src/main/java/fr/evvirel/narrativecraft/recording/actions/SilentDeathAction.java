/*
 * Plays back an entity vanishing at a tick: execute passes the context's entity to m_142687_ with
 * the DISCARDED removal reason. createRewindSnapshot pairs it with a SpawnEntityAction at the same
 * tick for rewinding, and the action carries no serialized payload.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;
import java.util.List;

import net.minecraft.world.entity.Entity;

public class SilentDeathAction extends AbstractAction {
    public static final String ID = "silent_death";

    /**
     * Only compared in differs; write and read do nothing with it, so a deserialized action keeps
     * the default false.
     */
    private boolean removed;

    public SilentDeathAction(int tick) {
        super(tick);
    }

    public SilentDeathAction(int tick, boolean removed) {
        super(tick);
        this.removed = removed;
    }

    @Override
    public List<AbstractAction> createRewindSnapshot(IPlaybackContext context, IPlaybackSession session) {
        return List.of(new SpawnEntityAction(tick));
    }

    @Override
    public boolean differs(AbstractAction other) {
        // Two silent deaths differ only when their removed flags differ; any other action type
        // counts as not differing.
        if (other instanceof SilentDeathAction that) {
            return this.removed != that.removed;
        }
        return false;
    }

    @Override
    public void write(Action.Writer writer) throws IOException {}

    @Override
    public void read(Action.Reader reader) throws IOException {}

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        Entity entity = context.getEntity();
        // A missing entity is not an error: the action still reports OK.
        if (entity == null) {
            return ActionResult.OK;
        }
        entity.m_142687_(Entity.RemovalReason.DISCARDED);
        return ActionResult.OK;
    }
}
