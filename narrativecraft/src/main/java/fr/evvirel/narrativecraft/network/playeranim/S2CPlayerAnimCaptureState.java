/*
 * Switches capture mode on the client from the server with one boolean. STREAM_CODEC encodes only
 * that flag, and the record is rebuilt from it on decode.
 */
package fr.evvirel.narrativecraft.network.playeranim;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * S2C: enables or disables capture mode on the client.
 */
public record S2CPlayerAnimCaptureState(boolean capturing) implements CustomPacketPayload {

    public static final Type<S2CPlayerAnimCaptureState> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "player_anim_capture_state"));

    /**
     * A single boolean covers both directions, true to enter capture mode and false to leave it,
     * so no second payload type is needed to turn capture off.
     */
    public static final StreamCodec<ByteBuf, S2CPlayerAnimCaptureState> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, S2CPlayerAnimCaptureState::capturing, S2CPlayerAnimCaptureState::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
