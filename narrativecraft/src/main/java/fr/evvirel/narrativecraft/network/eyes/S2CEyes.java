/*
 * Wraps a single eyes JSON string as a custom payload with the id narrativecraft:eyes_pose, using
 * a one-field codec that maps the string to and from the record.
 */
package fr.evvirel.narrativecraft.network.eyes;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CEyes(String eyesJson) implements CustomPacketPayload {

    public static final Type<S2CEyes> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "eyes_pose"));

    /**
     * The JSON travels as opaque UTF-8 text, and nothing in this codec parses or checks it.
     */
    public static final StreamCodec<ByteBuf, S2CEyes> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, S2CEyes::eyesJson,
                    S2CEyes::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
