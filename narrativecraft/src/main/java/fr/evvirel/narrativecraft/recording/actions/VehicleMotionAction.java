/*
 * Replays a vehicle's motion from a ten-element double array: execute passes it to
 * VehicleBridge.applyTransform on the context entity, then sends an encoded S2CVehicleTransform
 * packet through Services.PACKET. The array has length ten after every constructor and after read,
 * which write and read rely on since no length is stored. Recipients are the targeted players in a
 * player-specific session, or the ServerPlayer collection from the vehicle's ServerLevel, each
 * filtered by the squared range.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;
import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;
import fr.evvirel.narrativecraft.network.vehicle.S2CVehicleTransform;
import fr.evvirel.narrativecraft.platform.Services;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class VehicleMotionAction extends AbstractAction {
    public static final String ID = "vehicle_motion";
    // Only players within 256 blocks of the vehicle receive the transform.
    private static final double BROADCAST_RANGE_SQR = 256.0 * 256.0;

    /**
     * Fixed at ten values; write emits exactly these and read expects the same count.
     */
    private double[] transform;

    public VehicleMotionAction(int tick, double[] transform) {
        super(tick);
        this.transform = normalize(transform);
    }

    public VehicleMotionAction(int tick) {
        super(tick);
        this.transform = new double[10];
    }

    private static double[] normalize(double[] t) {
        // Example: a 4-element array is copied into the first four slots of a new ten-element
        // array with the rest zero, a 12-element array keeps only its first ten, and null becomes
        // ten zeros. A ten-element array is kept as is, not copied.
        if (t == null || t.length != 10) {
            double[] fixed = new double[10];
            if (t != null) System.arraycopy(t, 0, fixed, 0, Math.min(t.length, fixed.length));
            return fixed;
        }
        return t;
    }

    @Override
    public boolean differs(AbstractAction other) {
        if (other instanceof VehicleMotionAction o) {
            return !Arrays.equals(this.transform, o.transform);
        }
        return false;
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        for (double d : transform) {
            writer.addDouble(d);
        }
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        // A fresh array is allocated, and exactly ten doubles are read to match write.
        this.transform = new double[10];
        for (int i = 0; i < transform.length; i++) {
            transform[i] = reader.readDouble();
        }
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        Entity entity = context.getEntity();
        // The transform is applied first; broadcastTransform then returns early for a null entity
        // or one without a VehicleBridge UUID.
        VehicleBridge.applyTransform(entity, transform);
        broadcastTransform(entity, session);
        return ActionResult.OK;
    }

    /**
     * Sends the current transform to the targeted players, or to every player
     * in the vehicle's level, skipping those out of broadcast range.
     */
    private void broadcastTransform(Entity entity, IPlaybackSession session) {
        if (entity == null) return;
        UUID vehicleId = VehicleBridge.getInternalUuid(entity);
        // Entities for which VehicleBridge gives no internal UUID get no packet.
        if (vehicleId == null) return;

        Collection<ServerPlayer> audience;
        if (session.forSpecificPlayers()) {
            audience = session.getTargetedPlayers();
        } else {
            if (!(entity.m_9236_() instanceof ServerLevel level)) return;
            audience = level.m_6907_();
        }
        // Skips encoding the packet when nobody would receive it.
        if (audience.isEmpty()) return;

        S2CVehicleTransform packet = new S2CVehicleTransform(vehicleId, S2CVehicleTransform.encode(transform));
        for (ServerPlayer viewer : audience) {
            // Example: a viewer whose m_20280_ value is 70000 exceeds 65536 and is skipped; one at
            // exactly 65536 is still sent the packet.
            if (viewer.m_20280_(entity) > BROADCAST_RANGE_SQR) continue;
            Services.PACKET.sendToPlayer(viewer, packet);
        }
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public boolean shouldExecuteOnRewind() {
        return true;
    }
}
