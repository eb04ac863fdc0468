package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;
import fr.evvirel.narrativecraft.compat.gun.GunBridge;

import java.io.IOException;

/**
 * The state of a gun, recorded on change and reapplied on playback through
 * {@link GunBridge#applyState}.
 */
public class GunStateAction extends AbstractAction {

    public static final String ID = "gun_state";

    /** The packed gun-state word, {@code -1} by default. */
    private int state;

    /**
     * state is passed through as an opaque word. This class never unpacks it.
     */
    public GunStateAction(int tick, int state) {
        super(tick);
        this.state = state;
    }

    public GunStateAction(int tick) {
        super(tick);
        // Deserialization target.
        this.state = -1;
    }

    // ==================== Abstract ====================

    @Override
    public boolean differs(AbstractAction other) {
        // Record only when the state word changed.
        if (other instanceof GunStateAction that) {
            return state != that.state;
        }
        // An action of another type never counts as a change.
        return false;
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        // The full four-byte int is stored, so the default -1 survives the round trip.
        writer.addInt(state);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        state = reader.readInt();
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        // The default -1 is handed to GunBridge as is, and the result is always OK.
        GunBridge.applyState(context.getEntity(), state);
        return ActionResult.OK;
    }

    @Override
    public boolean shouldExecuteOnRewind() {
        // Reapply the recorded state when rewinding.
        return true;
    }

    @Override
    public String getId() {
        return ID;
    }
}
