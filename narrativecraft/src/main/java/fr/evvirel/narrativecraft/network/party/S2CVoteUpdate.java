/*
 * Pushes vote state to participants as an active flag followed by the vote as JSON. STREAM_CODEC
 * encodes the boolean first and then the UTF-8 string. closed() builds the inactive form, so
 * callers need not spell out its placeholder.
 */
package fr.evvirel.narrativecraft.network.party;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Pushes the vote state to participants: an active flag and the vote as JSON.
 */
public record S2CVoteUpdate(boolean active, String json) implements CustomPacketPayload {

    public static final Type<S2CVoteUpdate> TYPE = new Type<>(new ResourceLocation("narrativecraft", "party_vote"));
    public static final StreamCodec<ByteBuf, S2CVoteUpdate> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, S2CVoteUpdate::active,
            ByteBufCodecs.STRING_UTF8, S2CVoteUpdate::json,
            S2CVoteUpdate::new);

    /**
     * Gives active false with the JSON "{}", so a closed update still holds an empty JSON object
     * rather than blank text.
     */
    public static S2CVoteUpdate closed() {
        return new S2CVoteUpdate(false, "{}");
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
