/*
 * Stores the shooter's pitch and yaw as two floats, pitch first. On playback it passes them with
 * the playback entity to GunBridge.shoot and always reports OK. The tick-only constructor leaves
 * both angles at 0 until read replaces them.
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
 * One gun fire event carrying the shooter's aim (pitch and yaw) at the shot tick, replayed
 * through {@link GunBridge#shoot}.
 */
public class GunShootAction extends AbstractAction {

    public static final String ID = "gun_shoot";

    /**
     * Both stay 0 after the tick-only constructor until read sets them.
     */
    private float pitch;
    private float yaw;

    public GunShootAction(int tick, float pitch, float yaw) {
        super(tick);
        this.pitch = pitch;
        this.yaw = yaw;
    }

    public GunShootAction(int tick) {
        super(tick);
    }

    // ==================== Abstract ====================

    @Override
    public void write(Action.Writer writer) throws IOException {
        // Pitch is written before yaw; read follows the same order, and swapping either side would
        // exchange the two angles.
        writer.addFloat(pitch);
        writer.addFloat(yaw);
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        pitch = reader.readFloat();
        yaw = reader.readFloat();
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        // The recorded angles are passed instead of anything read from the entity, and OK is
        // returned whatever GunBridge does.
        GunBridge.shoot(context.getEntity(), pitch, yaw);
        return ActionResult.OK;
    }

    @Override
    public String getId() {
        return ID;
    }
}
