/*
 * Holds one immutable animation snapshot, either active with a name and elapsed time or inactive,
 * and converts it to and from two encodings: a raw byte array and an Action writer/reader stream.
 * Both encodings write only a flag for an inactive state, and both readers rebuild through
 * active(), so a decoded blank name collapses to inactive. sameAs compares content rather than
 * identity.
 */
package fr.evvirel.narrativecraft.compat.epicfight;

import fr.evvirel.narrativecraft.api.recording.action.Action;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * Immutable representation of an Epic Fight animation state captured for
 * recording and replay.
 *
 * <p>Binary layout:
 * <pre>
 * byte|flags       [1 byte]  0 = inactive (nothing follows), 1 = active
 * int|nameLen      [4 bytes] length of animation name in bytes
 * byte|nameBytes   [variable] animation name UTF-8
 * float|elapsed    [4 bytes] elapsed animation time
 * </pre>
 */
public final class EpicFightAnimState {
    /**
     * Marker name; an active state carrying exactly this name reports isRenderOnly.
     */
    public static final String RENDER_ONLY = "narrativecraft:ef_render_only";
    private final boolean active;
    private final String animationName;
    private final float elapsedTime;

    private EpicFightAnimState(boolean active, String animationName, float elapsedTime) {
        this.active = active;
        // Null becomes empty so getAnimationName never returns null.
        this.animationName = animationName == null ? "" : animationName;
        this.elapsedTime = elapsedTime;
    }

    public static EpicFightAnimState inactive() {
        return new EpicFightAnimState(false, "", 0f);
    }

    public static EpicFightAnimState active(String animationName, float elapsedTime) {
        // Null or blank names such as "  " give the inactive state instead of an active one with
        // no name.
        if (animationName == null || animationName.isBlank()) return inactive();
        return new EpicFightAnimState(true, animationName, elapsedTime);
    }

    public boolean isActive() { return active; }
    public boolean isRenderOnly() {
        return active && RENDER_ONLY.equals(animationName);
    }
    public String getAnimationName() { return animationName; }
    public float getElapsedTime() { return elapsedTime; }

    public byte[] toBytes() {
        // An inactive state encodes as the single byte 0.
        if (!active) return new byte[]{0};

        byte[] name = animationName.getBytes(StandardCharsets.UTF_8);
        // Size is flag plus length prefix plus name bytes plus float; the name "run" gives 1 + 4 +
        // 3 + 4 = 12 bytes, written big-endian by ByteBuffer's default order.
        ByteBuffer buf = ByteBuffer.allocate(1 + 4 + name.length + 4);
        buf.put((byte) 1);
        buf.putInt(name.length);
        buf.put(name);
        buf.putFloat(elapsedTime);
        return buf.array();
    }

    public static EpicFightAnimState fromBytes(byte[] bytes) {
        // Any non-zero first byte is read as active, not just 1.
        if (bytes == null || bytes.length == 0 || bytes[0] == 0) return inactive();

        try {
            ByteBuffer buf = ByteBuffer.wrap(bytes);
            buf.get(); // flags
            int len = buf.getInt();
            byte[] name = new byte[len];
            buf.get(name);
            float elapsed = buf.getFloat();
            return active(new String(name, StandardCharsets.UTF_8), elapsed);
        } catch (Exception e) {
            return inactive();
        }
    }

    /**
     * Field order must match readFrom: the boolean first, then the string and float only when
     * active.
     */
    public void writeTo(Action.Writer writer) throws IOException {
        writer.addBoolean(active);
        if (!active) return;
        writer.addString(animationName);
        writer.addFloat(elapsedTime);
    }

    public static EpicFightAnimState readFrom(Action.Reader reader) throws IOException {
        boolean active = reader.readBoolean();
        if (!active) return inactive();
        String name = reader.readString();
        float elapsed = reader.readFloat();
        return active(name, elapsed);
    }

    public boolean sameAs(EpicFightAnimState other) {
        if (other == null) return false;
        if (this.active != other.active) return false;
        // Two inactive states are equal without comparing their fields.
        if (!this.active) return true;
        // Float.compare counts NaN as equal to NaN but tells 0.0 from -0.0.
        return Objects.equals(this.animationName, other.animationName)
                && Float.compare(this.elapsedTime, other.elapsedTime) == 0;
    }
}
