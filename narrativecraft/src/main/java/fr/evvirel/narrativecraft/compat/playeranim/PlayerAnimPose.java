package fr.evvirel.narrativecraft.compat.playeranim;

import fr.evvirel.narrativecraft.api.recording.action.Action;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The poses (head / body / torso / rightArm / leftArm / rightLeg /
 * leftLeg) a playeranim animation drives.
 */
public final class PlayerAnimPose {

    /** Canonical part names, in index order. */
    public static final String[] PARTS = {"head", "body", "torso",
            "rightArm", "leftArm", "rightLeg", "leftLeg"};
    /** position / rotation / scale. */
    public static final int TYPE_COUNT = 3;

    /**
     * Seven parts times three types gives 21 slots, so value holds 63 floats.
     */
    private static final int SLOTS = PARTS.length * TYPE_COUNT;

    private boolean active;
    /** Per slot , x / y / z interleaved. */
    private final float[] value = new float[SLOTS * 3];
    /** Per slot , the component bits ({@code 1<<axis}) the anim drew. */
    private final byte[] axisMask = new byte[SLOTS];

    public static PlayerAnimPose inactive() {
        return new PlayerAnimPose();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Slots are part-major, so leftArm (4) rotation (1) is slot 13, with floats at 39..41. Indices
     * are not range-checked, and bad ones throw ArrayIndexOutOfBoundsException.
     */
    private static int slot(int partIdx, int typeIdx) {
        return partIdx * TYPE_COUNT + typeIdx;
    }

    /** Record one pose , {@code mask} is the OR of {@code 1<<axis} drawn. */
    public void set(int partIdx, int typeIdx, float x, float y, float z, int mask) {
        int s = slot(partIdx, typeIdx);
        value[s * 3] = x;
        value[s * 3 + 1] = y;
        value[s * 3 + 2] = z;
        // Only bits 0..2 are ever tested, by axis().
        axisMask[s] = (byte) mask;
    }

    /**
     * Resolve one axis: the animation's drawn value if this axis was driven,
     * else {@code fallback}.
     */
    public float axis(int partIdx, int typeIdx, int axis, float fallback) {
        int s = slot(partIdx, typeIdx);
        // axis must be 0..2. A clear bit returns fallback even if value still holds an older
        // number.
        if ((axisMask[s] & (1 << axis)) == 0) return fallback;
        return value[s * 3 + axis];
    }

    /** True if the animation drives any component of this part's channel. */
    public boolean drivesAnything(int partIdx, int typeIdx) {
        return axisMask[slot(partIdx, typeIdx)] != 0;
    }

    public byte[] toBytes() {
        // An inactive pose is the single byte 0. Its masks and values are not written.
        if (!active) return new byte[]{0};
        // The size is 1 + 21 + 63 * 4 = 274 bytes.
        ByteBuffer buf = ByteBuffer.allocate(1 + SLOTS + value.length * 4);
        buf.put((byte) 1);
        buf.put(axisMask);
        for (float f : value) buf.putFloat(f);
        return buf.array();
    }

    public static PlayerAnimPose fromBytes(byte[] bytes) {
        PlayerAnimPose p = new PlayerAnimPose();
        // Null, empty or a leading 0 gives an inactive pose. Any other first byte means active,
        // and a buffer shorter than 274 bytes throws BufferUnderflowException.
        if (bytes == null || bytes.length == 0 || bytes[0] == 0) return p;
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        buf.get();
        p.active = true;
        buf.get(p.axisMask);
        for (int i = 0; i < p.value.length; i++) {
            p.value[i] = buf.getFloat();
        }
        return p;
    }

    /** Write the pose to an action writer. */
    public void writeTo(Action.Writer writer) throws IOException {
        // The write order (flag, 21 mask bytes, 63 floats) must match readFrom.
        writer.addBoolean(active);
        if (!active) return;
        for (byte m : axisMask) writer.addByte(m);
        for (float f : value) writer.addFloat(f);
    }

    /** Read a pose from an action reader. */
    public static PlayerAnimPose readFrom(Action.Reader reader) throws IOException {
        PlayerAnimPose p = new PlayerAnimPose();
        p.active = reader.readBoolean();
        if (!p.active) return p;
        for (int i = 0; i < SLOTS; i++) p.axisMask[i] = reader.readByte();
        for (int i = 0; i < p.value.length; i++) p.value[i] = reader.readFloat();
        return p;
    }

    /** Value-equality. */
    public boolean sameAs(PlayerAnimPose other) {
        if (other == null) return false;
        if (this.active != other.active) return false;
        // Two inactive poses are equal whatever data they hold. Arrays.equals on floats treats NaN
        // as equal to NaN and 0.0 as unequal to -0.0.
        if (!this.active) return true;
        return Arrays.equals(axisMask, other.axisMask)
                && Arrays.equals(value, other.value);
    }
}
