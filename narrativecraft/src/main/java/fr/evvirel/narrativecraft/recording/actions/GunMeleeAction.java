/*
 * Marks a gun melee swing at a tick and replays it by handing the playback entity to
 * GunBridge.melee. No fields are serialized. execute returns OK whatever the entity is, so any
 * check happens inside GunBridge.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;
import fr.evvirel.narrativecraft.compat.gun.GunBridge;

import java.io.IOException;

/**
 * One gun melee swing, replayed through {@link GunBridge#melee}.
 *
 * <p>No payload: only the tick matters.
 */
public class GunMeleeAction extends AbstractAction {

    public static final String ID = "gun_melee";

    public GunMeleeAction(int tick) {
        super(tick);
    }

    // ==================== Abstract ====================

    @Override
    public void write(Action.Writer writer) throws IOException {
    }

    /**
     * Reads nothing, mirroring the empty write.
     */
    @Override
    public void read(Action.Reader reader) throws IOException {
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        // The entity goes through as-is, even if null, and the result is OK regardless of what
        // GunBridge does with it.
        GunBridge.melee(context.getEntity());
        return ActionResult.OK;
    }
}
