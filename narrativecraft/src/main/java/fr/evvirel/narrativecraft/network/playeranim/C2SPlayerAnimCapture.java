/*
 * Carries the sender's captured pose from client to server as a raw byte array. STREAM_CODEC moves
 * the array through the BYTE_ARRAY codec and rebuilds the record from it without reading the
 * bytes.
 */
package fr.evvirel.narrativecraft.network.playeranim;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * C2S: the sender's captured pose as raw bytes.
 */
public record C2SPlayerAnimCapture(byte[] pose) implements CustomPacketPayload {

    public static final Type<C2SPlayerAnimCapture> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "player_anim_capture"));

    /**
     * The bytes pass through unchanged, so whatever writes a pose and whatever reads it must agree
     * on its layout; an empty array is encoded like any other.
     */
    public static final StreamCodec<ByteBuf, C2SPlayerAnimCapture> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE_ARRAY, C2SPlayerAnimCapture::pose, C2SPlayerAnimCapture::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
