/*
 * Server-to-client payload pairing an entity network id with an opaque byte array of animation
 * state addressed to that entity.
 */
package fr.evvirel.narrativecraft.network.epicfight;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Server → client: EpicFight animation state for the entity {@code entityId}.
 * {@code state} is an opaque payload.
 */
public record S2CEpicFightAnim(int entityId, byte[] state) implements CustomPacketPayload {

    public static final Type<S2CEpicFightAnim> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "epicfight_anim"));

    /**
     * Wire order is the entity id as a VAR_INT, then the length-prefixed byte array; the
     * constructor receives them in that order.
     */
    public static final StreamCodec<ByteBuf, S2CEpicFightAnim> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, S2CEpicFightAnim::entityId,
            ByteBufCodecs.BYTE_ARRAY, S2CEpicFightAnim::state,
            S2CEpicFightAnim::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
