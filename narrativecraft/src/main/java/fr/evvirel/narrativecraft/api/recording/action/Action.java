/*
 * Stores an action as its id string, then its tick, then whatever fields the action's own write
 * adds, through thin wrappers over DataOutput and DataInput. read takes the id and tick back, has
 * the registry build an empty action of that id with that tick, and lets the action's read fill in
 * the rest. Each action's read must therefore consume exactly what its write produced, in the same
 * order. Registry maps each id to one factory.
 */
package fr.evvirel.narrativecraft.api.recording.action;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntFunction;

import net.minecraft.core.BlockPos;

/**
 * How actions are stored: each one under its registered id and its tick, followed by the fields
 * its write() adds, which its read() takes back in the same order.
 */
public final class Action {

    private Action() {
    }

    /**
     * The id and tick come first so that read can pick the factory before it reaches any
     * action-specific field.
     */
    public static void write(AbstractAction action, Writer writer) throws IOException {
        writer.addString(action.getId());
        writer.addInt(action.getTick());
        action.write(writer);
    }

    public static AbstractAction read(Reader reader, Registry registry) throws IOException {
        String id = reader.readString();
        int tick = reader.readInt();
        AbstractAction action = registry.create(id, tick);
        // Records carry no length, so an unknown id cannot be skipped, and nothing after it in the
        // stream can be read.
        if (action == null) throw new IOException("Unknown action id: " + id);
        action.read(reader);
        return action;
    }

    /** The action types by id. */
    public static class Registry implements IActionRegistry {
        private final Map<String, IntFunction<AbstractAction>> factories = new HashMap<>();

        @Override
        public void register(String id, IntFunction<AbstractAction> factory) {
            // A second register with the same id replaces the earlier factory.
            factories.put(id, factory);
        }

        public AbstractAction create(String id, int tick) {
            IntFunction<AbstractAction> factory = factories.get(id);
            // Returns null for an id with no factory, which read turns into an IOException.
            return factory == null ? null : factory.apply(tick);
        }

        public java.util.Set<String> getIds() {
            // Returns the map's live key view, not a copy.
            return factories.keySet();
        }
    }

    public static class Writer {
        private final DataOutput out;

        public Writer(DataOutput out) {
            this.out = out;
        }

        public void addInt(int value) throws IOException {
            out.writeInt(value);
        }

        public void addLong(long value) throws IOException {
            out.writeLong(value);
        }

        public void addByte(byte value) throws IOException {
            out.writeByte(value);
        }

        public void addBoolean(boolean value) throws IOException {
            out.writeBoolean(value);
        }

        public void addFloat(float value) throws IOException {
            out.writeFloat(value);
        }

        public void addDouble(double value) throws IOException {
            out.writeDouble(value);
        }

        public void addString(String value) throws IOException {
            // writeUTF prefixes a two-byte length and throws UTFDataFormatException when the
            // encoded string exceeds 65535 bytes.
            out.writeUTF(value);
        }

        public void addBlockPos(BlockPos blockPos) throws IOException {
            out.writeInt(blockPos.m_123341_());
            out.writeInt(blockPos.m_123342_());
            out.writeInt(blockPos.m_123343_());
        }
    }

    public static class Reader {
        private final DataInput in;

        public Reader(DataInput in) {
            this.in = in;
        }

        public int readInt() throws IOException {
            return in.readInt();
        }

        public long readLong() throws IOException {
            return in.readLong();
        }

        public byte readByte() throws IOException {
            return in.readByte();
        }

        public boolean readBoolean() throws IOException {
            return in.readBoolean();
        }

        public float readFloat() throws IOException {
            return in.readFloat();
        }

        public double readDouble() throws IOException {
            return in.readDouble();
        }

        public String readString() throws IOException {
            return in.readUTF();
        }

        public BlockPos readBlockPos() throws IOException {
            // Java evaluates arguments left to right, so the three ints are taken in the order
            // addBlockPos wrote them.
            return new BlockPos(in.readInt(), in.readInt(), in.readInt());
        }
    }
}
