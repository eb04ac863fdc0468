/*
 * Server-to-client payload that gives a character's base eye data as a JSON string, keyed by the
 * character's UUID. C2SSetCharacterEyes addresses a character by editor type and target id
 * instead, so the two directions identify characters differently.
 */
package fr.evvirel.narrativecraft.network.eyes;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Server tells client: "this character's base eyes are now {@code eyesJson}", keyed by character id.
 */
public record S2CCharacterGlobalEyes(UUID characterId, String eyesJson) implements CustomPacketPayload {

    public static final Type<S2CCharacterGlobalEyes> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "character_global_eyes"));

    /**
     * The UUID goes first, then the JSON, and the client decodes them in the same order.
     */
    public static final StreamCodec<ByteBuf, S2CCharacterGlobalEyes> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, S2CCharacterGlobalEyes::characterId,
            ByteBufCodecs.STRING_UTF8, S2CCharacterGlobalEyes::eyesJson,
            S2CCharacterGlobalEyes::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
