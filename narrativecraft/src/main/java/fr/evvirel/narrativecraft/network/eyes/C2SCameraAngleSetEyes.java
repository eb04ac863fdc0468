/*
 * Client-to-server payload that names a camera-angle placement by UUID and gives it an eye
 * sequence as a JSON string. The record does not parse the JSON and only carries the text, so any
 * parsing happens where the payload is handled.
 */
package fr.evvirel.narrativecraft.network.eyes;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Client -> server: set an eye sequence on one camera-angle placement. {@code eyesJson}
 * is the serialized eye sequence.
 */
public record C2SCameraAngleSetEyes(UUID placementId, String eyesJson) implements CustomPacketPayload {
    /**
     * The namespaced id must be unique among payloads and the same on client and server for the
     * packet to be routed.
     */
    public static final Type<C2SCameraAngleSetEyes> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "camera_angle_set_eyes"));
    /**
     * The UUID goes first, then the JSON string.
     */
    public static final StreamCodec<ByteBuf, C2SCameraAngleSetEyes> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, C2SCameraAngleSetEyes::placementId,
            ByteBufCodecs.STRING_UTF8, C2SCameraAngleSetEyes::eyesJson,
            C2SCameraAngleSetEyes::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
