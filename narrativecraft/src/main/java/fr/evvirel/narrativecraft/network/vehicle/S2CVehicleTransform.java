/*
 * Carries a vehicle's transform as a UUID plus a byte array. The sender packs its doubles with
 * encode, STREAM_CODEC moves the UUID and bytes unchanged, and the receiver unpacks them with
 * decode. The array length alone sets how many values travel.
 */
package fr.evvirel.narrativecraft.network.vehicle;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.nio.ByteBuffer;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Server → client: the transform a playback gave the vehicle {@code vehicleUuid}. {@code transform}
 * holds the transform's doubles as {@link #encode} packs them.
 */
public record S2CVehicleTransform(UUID vehicleUuid, byte[] transform) implements CustomPacketPayload {

    public static final Type<S2CVehicleTransform> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "vehicle_transform"));

    public static final StreamCodec<ByteBuf, S2CVehicleTransform> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, S2CVehicleTransform::vehicleUuid,
            ByteBufCodecs.BYTE_ARRAY, S2CVehicleTransform::transform,
            S2CVehicleTransform::new
    );

    /** Eight big-endian bytes per value, in order. */
    public static byte[] encode(double[] transform) {
        // Eight bytes per value, so a 6-value transform yields a 48-byte array. ByteBuffer writes
        // big-endian by default.
        ByteBuffer buf = ByteBuffer.allocate(transform.length * Double.BYTES);
        for (double d : transform) buf.putDouble(d);
        // The backing array is sized exactly, so it holds no trailing bytes.
        return buf.array();
    }

    public static double[] decode(byte[] bytes) {
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        // Integer division drops a trailing partial value: 20 bytes give 2 doubles, and the last 4
        // bytes are ignored. An empty array gives an empty transform.
        double[] transform = new double[bytes.length / Double.BYTES];
        // Reads in the order encode wrote, so each index round-trips.
        for (int i = 0; i < transform.length; i++) transform[i] = buf.getDouble();
        return transform;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
