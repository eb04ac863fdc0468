package fr.evvirel.narrativecraft.network.party;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Pushes the lobby view as JSON to party players, or a closed state carrying {@code "{}"}
 * when the lobby goes away.
 */
public record S2CPartyLobby(boolean open, String json) implements CustomPacketPayload {

    public static final Type<S2CPartyLobby> TYPE = new Type<>(new ResourceLocation("narrativecraft", "party_lobby"));
    public static final StreamCodec<ByteBuf, S2CPartyLobby> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, S2CPartyLobby::open,
            ByteBufCodecs.STRING_UTF8, S2CPartyLobby::json,
            S2CPartyLobby::new);

    /**
     * State for when the lobby goes away. json is the empty object "{}" rather than an empty
     * string, so a receiver that parses it still gets valid JSON.
     */
    public static S2CPartyLobby close() {
        return new S2CPartyLobby(false, "{}");
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
