/*
 * Carries an opaque byte array for the context's entity and, on execute, hands it to
 * setActiveSyncedData; it runs during rewind as well. Bytes are serialized as an int length
 * followed by each byte, and differs compares contents with Arrays.equals, so two actions with
 * equal bytes do not differ.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.io.IOException;
import java.util.Arrays;

public class SyncedEntityDataAction extends AbstractAction {
    public static final String ID = "synced_entity_data";

    private byte[] data;

    public SyncedEntityDataAction(int tick, byte[] data) {
        super(tick);
        // Null becomes an empty array, so write and differs never see null.
        this.data = data == null ? new byte[0] : data;
    }

    public SyncedEntityDataAction(int tick) {
        super(tick);
        this.data = new byte[0];
    }

    @Override
    public boolean differs(AbstractAction other) {
        if (other instanceof SyncedEntityDataAction otherAction) {
            return !Arrays.equals(this.data, otherAction.data);
        }
        return false;
    }

    @Override
    public void write(Action.Writer writer) throws IOException {
        writer.addInt(this.data.length);
        for (byte b : this.data) {
            writer.addByte(b);
        }
    }

    @Override
    public void read(Action.Reader reader) throws IOException {
        int length = reader.readInt();
        // A negative length clamps to an empty array and no bytes are read; for example a length
        // of -3 gives size 0.
        this.data = new byte[Math.max(0, length)];
        for (int i = 0; i < this.data.length; i++) {
            this.data[i] = reader.readByte();
        }
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        context.setActiveSyncedData(this.data);
        return ActionResult.OK;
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
