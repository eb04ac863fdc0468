/*
 * Defines the codecs that packets are built from, as reusable StreamCodec constants and factories
 * over a netty ByteBuf. Lengths and counts use a variable-length integer: seven bits per byte,
 * lowest group first, with the high bit set on every byte except the last. Byte arrays and lists
 * carry such a length prefix, strings are UTF-8 byte arrays, and `optional` and `list` wrap
 * another codec. Because the reader consumes exactly what the writer produced, these codecs can be
 * placed one after another inside a composite.
 */
package fr.evvirel.narrativecraft.compat.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.chat.Component;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

/**
 * The codecs the packets are built from, writing to a netty {@link ByteBuf}.
 */
public final class ByteBufCodecs {

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    /**
     * The int is widened to long before writeVarLong, so a negative int is sign-extended and -1
     * takes ten bytes; the read casts the long back to int.
     */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, value) -> writeVarLong(buf, value), buf -> (int) readVarLong(buf));
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong, ByteBufCodecs::readVarLong);
    public static final StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((buf, bytes) -> {
        writeVarLong(buf, bytes.length);
        buf.writeBytes(bytes);
    }, buf -> {
        long length = readVarLong(buf);
        // The length is checked against the readable bytes before the array is allocated, so a
        // corrupt or oversized prefix throws instead of reserving a huge array.
        if (length < 0 || length > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("Byte array length " + length + " exceeds readable bytes " + buf.readableBytes());
        }
        byte[] bytes = new byte[(int) length];
        buf.readBytes(bytes);
        return bytes;
    });
    /**
     * Encoding turns the string into its UTF-8 bytes and then writes them through BYTE_ARRAY, so
     * the prefix counts bytes, not chars: "é" gives a prefix of 2.
     */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = BYTE_ARRAY.map(
            bytes -> new String(bytes, StandardCharsets.UTF_8), s -> s.getBytes(StandardCharsets.UTF_8));
    public static final StreamCodec<ByteBuf, java.util.UUID> UUID = StreamCodec.of((buf, id) -> {
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
    }, buf -> new java.util.UUID(buf.readLong(), buf.readLong()));
    /**
     * The text goes over the wire as its getString value, so anything getString leaves out is not
     * sent.
     */
    public static final StreamCodec<ByteBuf, Component> COMPONENT = STRING_UTF8.<Component>map(Component::m_237113_, Component::getString);

    private ByteBufCodecs() {
    }

    /**
     * A value written as the int that {@code toId} gives it, read back through {@code byId}.
     */
    public static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        // The id is written as a VAR_INT, so any id from 0 to 127 takes one byte.
        return VAR_INT.map(byId::apply, toId::applyAsInt);
    }

    /**
     * A presence flag is written first and the value only when present, so an empty Optional costs
     * one byte.
     */
    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    /**
     * Writes the element count and then each element in list order; decoding presizes an ArrayList
     * to the count that was read.
     */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> StreamCodec.of((buf, values) -> {
            writeVarLong(buf, values.size());
            values.forEach(v -> codec.encode(buf, v));
        }, buf -> {
            int size = (int) readVarLong(buf);
            List<V> values = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                values.add(codec.decode(buf));
            }
            return values;
        });
    }

    /**
     * The unsigned shift makes negative values end after ten bytes. Example: 300 is written as 300
     * & 0x7F = 44, with 0x80 set, giving 0xAC, then 300 >>> 7 = 2, giving 0x02.
     */
    private static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    /**
     * Reads until it finds a byte whose high bit is clear, placing each 7-bit group above the ones
     * before it: 0xAC 0x02 gives 44 | (2 << 7) = 300.
     */
    private static long readVarLong(ByteBuf buf) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }
}
