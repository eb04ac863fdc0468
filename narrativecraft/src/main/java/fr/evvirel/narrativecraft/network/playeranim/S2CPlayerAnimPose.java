/*
 * Sends a pose as raw bytes to the client for the entity with the given id. STREAM_CODEC writes
 * the id and then the byte array, and decodes them in the same order.
 */
package fr.evvirel.narrativecraft.network.playeranim;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * S2C: a pose as raw bytes for the entity with the given id.
 */
public record S2CPlayerAnimPose(int entityId, byte[] pose) implements CustomPacketPayload {

    public static final Type<S2CPlayerAnimPose> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "player_anim_pose"));

    /**
     * entityId uses the INT codec, not the VAR_INT used for other ints in these payloads, and goes
     * before the pose bytes. Both ends must keep that order, since neither field is tagged.
     */
    public static final StreamCodec<ByteBuf, S2CPlayerAnimPose> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, S2CPlayerAnimPose::entityId,
            ByteBufCodecs.BYTE_ARRAY, S2CPlayerAnimPose::pose, S2CPlayerAnimPose::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
