/*
 * Carries one eyes JSON string under the id narrativecraft:persistent_eyes. Its byte layout
 * matches S2CEyes exactly, so only the registered type tells the two apart on receipt.
 */
package fr.evvirel.narrativecraft.network.eyes;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CPersistentEyes(String eyesJson) implements CustomPacketPayload {

    public static final Type<S2CPersistentEyes> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "persistent_eyes"));

    /**
     * Decoding builds a new record that holds the string read from the buffer, and encoding writes
     * that string back.
     */
    public static final StreamCodec<ByteBuf, S2CPersistentEyes> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, S2CPersistentEyes::eyesJson,
                S2CPersistentEyes::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
