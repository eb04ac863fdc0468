/*
 * Holds one saved entity: its recording id, type string, build data and actions grouped by tick in
 * ascending order. write() writes the recording id, the type, the NBT data, the action count,
 * every action in tick order, and the length last. read() consumes those fields in the same order
 * and regroups each action under its own getTick(), so the two methods must change together.
 * getLastTick() gives the playback's end for this entity.
 */
package fr.evvirel.narrativecraft.recording;

import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.Action;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/**
 * One saved entity of a recording: its recording id (0 is the recorded player), its entity type,
 * the data that builds it again, and its actions by tick.
 */
public class RecordingData {

    private final int recordingId;
    private final String entityType;
    private final CompoundTag entityData;
    /**
     * Each list keeps the order its actions were added or read, which is the order playback
     * executes them.
     */
    private final TreeMap<Integer, List<AbstractAction>> actions;
    /** The recording's length in ticks, still ticks after the last action included. */
    private final int length;

    public RecordingData(int recordingId, String entityType, CompoundTag entityData, Map<Integer, List<AbstractAction>> actions, int length) {
        this.recordingId = recordingId;
        this.entityType = entityType;
        this.entityData = entityData;
        // Copied into a new TreeMap, so the ticks are sorted whatever map type is passed in.
        this.actions = new TreeMap<>(actions);
        this.length = length;
    }

    public int getRecordingId() {
        return recordingId;
    }

    public String getEntityType() {
        return entityType;
    }

    public CompoundTag getEntityData() {
        return entityData;
    }

    public NavigableMap<Integer, List<AbstractAction>> getActions() {
        return actions;
    }

    public int[] getSortedActionTicks() {
        // Ticks in ascending order, one per tick that has actions.
        return actions.keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    /** The last tick to play: the recording's end, or its last action where that comes later. */
    public int getLastTick() {
        // Example: length 200 with a last action at 205 gives 205; with no actions it gives
        // length.
        return Math.max(length, actions.isEmpty() ? 0 : actions.lastKey());
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(recordingId);
        out.writeUTF(entityType);
        NbtIo.m_128941_(entityData, out);
        // Flattening in tick order keeps each tick's actions in their stored order; read()
        // rebuilds the grouping from each action's tick.
        List<AbstractAction> all = new ArrayList<>();
        actions.values().forEach(all::addAll);
        // The count must precede the actions, since read() loops exactly this many times.
        out.writeInt(all.size());
        Action.Writer writer = new Action.Writer(out);
        for (AbstractAction action : all) {
            Action.write(action, writer);
        }
        // Written after the actions, so read() takes it only once all actions are consumed.
        out.writeInt(length);
    }

    public static RecordingData read(DataInputStream in, Action.Registry registry) throws IOException {
        int recordingId = in.readInt();
        String entityType = in.readUTF();
        CompoundTag entityData = NbtIo.m_128928_(in);
        int count = in.readInt();
        Action.Reader reader = new Action.Reader(in);
        TreeMap<Integer, List<AbstractAction>> actions = new TreeMap<>();
        for (int i = 0; i < count; i++) {
            AbstractAction action = Action.read(reader, registry);
            // Ticks are taken from the actions themselves; none are stored separately.
            actions.computeIfAbsent(action.getTick(), tick -> new ArrayList<>()).add(action);
        }
        // The length is read here, last, after the NBT and actions, matching write().
        return new RecordingData(recordingId, entityType, entityData, actions, in.readInt());
    }
}
