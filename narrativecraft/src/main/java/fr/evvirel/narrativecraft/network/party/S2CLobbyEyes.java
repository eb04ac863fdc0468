/*
 * Sends a character's eyes data from server to client, keyed by the character id; STREAM_CODEC
 * writes characterId and then eyesJson as two UTF-8 strings and reads them back in that order into
 * the record constructor.
 */
package fr.evvirel.narrativecraft.network.party;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Server → client push of a lobby character's eyes data, keyed by the character id.
 */
public record S2CLobbyEyes(String characterId, String eyesJson) implements CustomPacketPayload {

    public static final Type<S2CLobbyEyes> TYPE = new Type<>(new ResourceLocation("narrativecraft", "lobby_eyes"));
    /**
     * The two strings are untagged, so both ends must keep this order; swapping the entries would
     * make the receiver read the id as the JSON and the JSON as the id.
     */
    public static final StreamCodec<ByteBuf, S2CLobbyEyes> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, S2CLobbyEyes::characterId,
            ByteBufCodecs.STRING_UTF8, S2CLobbyEyes::eyesJson,
            S2CLobbyEyes::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
