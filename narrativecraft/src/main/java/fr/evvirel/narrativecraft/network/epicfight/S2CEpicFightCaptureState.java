/*
 * Server-to-client payload with one boolean that switches pose capture on or off; in the same
 * package, C2SEpicFightCapture is the payload that carries captured pose bytes to the server.
 */
package fr.evvirel.narrativecraft.network.epicfight;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Server → client: turn the EpicFight pose capture on ({@code true}) or off ({@code false}).
 */
public record S2CEpicFightCaptureState(boolean capturing) implements CustomPacketPayload {

    public static final Type<S2CEpicFightCaptureState> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "epicfight_capture_state"));

    /**
     * The single flag is the only field, so the codec is just the boolean codec around the
     * constructor.
     */
    public static final StreamCodec<ByteBuf, S2CEpicFightCaptureState> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, S2CEpicFightCaptureState::capturing,
            S2CEpicFightCaptureState::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
