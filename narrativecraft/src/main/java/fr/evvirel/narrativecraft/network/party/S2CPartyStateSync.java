/*
 * Carries party state from server to participants as one JSON string. STREAM_CODEC writes and
 * reads only that string and never looks inside it, so any parsing or validation of the JSON
 * happens wherever the payload is handled.
 */
package fr.evvirel.narrativecraft.network.party;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Carries the party state as a JSON string from the server to party participants.
 */
public record S2CPartyStateSync(String json) implements CustomPacketPayload {

    /**
     * The party_state id must stay unique among the narrativecraft payload ids, because type()
     * returns TYPE to identify this record when it is sent.
     */
    public static final Type<S2CPartyStateSync> TYPE = new Type<>(new ResourceLocation("narrativecraft", "party_state"));
    public static final StreamCodec<ByteBuf, S2CPartyStateSync> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, S2CPartyStateSync::json,
            S2CPartyStateSync::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
