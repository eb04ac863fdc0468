/*
 * Carries an entity id, an eyes JSON string and a duration in ticks as one custom payload
 * registered under narrativecraft:eye_transition. STREAM_CODEC pairs each component with its
 * accessor in declaration order, so writing and reading follow the same three-field sequence.
 */
package fr.evvirel.narrativecraft.network.eyes;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CEyeTransition(int entityId, String eyesJson, int durationTicks) implements CustomPacketPayload {

    public static final Type<S2CEyeTransition> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "eye_transition"));

    /**
     * The order of fields here fixes the byte layout, so any reordering must apply to both the
     * encoding and the decoding side.
     */
    public static final StreamCodec<ByteBuf, S2CEyeTransition> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, S2CEyeTransition::entityId,
                    ByteBufCodecs.STRING_UTF8, S2CEyeTransition::eyesJson,
                    ByteBufCodecs.VAR_INT, S2CEyeTransition::durationTicks,
                    S2CEyeTransition::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
