/*
 * Client-to-server payload wrapping one byte array of captured pose data, which this record
 * neither reads nor checks; its meaning is left to where the payload is handled.
 */
package fr.evvirel.narrativecraft.network.epicfight;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: a captured EpicFight pose. {@code state} is the opaque capture payload.
 */
public record C2SEpicFightCapture(byte[] state) implements CustomPacketPayload {

    public static final Type<C2SEpicFightCapture> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "epicfight_capture"));

    /**
     * BYTE_ARRAY sends the array's length along with its contents, so the receiver rebuilds an
     * array of the same size.
     */
    public static final StreamCodec<ByteBuf, C2SEpicFightCapture> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE_ARRAY, C2SEpicFightCapture::state,
            C2SEpicFightCapture::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
