package fr.evvirel.narrativecraft.network.party;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Lobby-phase actions: claiming a character, recolouring, toggling ready, leaving.
 * {@code arg} carries the action's parameter.
 */
public record C2SPartyLobbyAction(int action, String arg) implements CustomPacketPayload {

    /** Claim character {@code arg}. */
    public static final int CLAIM_CHARACTER = 0;
    /** Update a dialogue colour described by {@code arg}. */
    public static final int SET_COLOR = 1;
    /** Toggle the sender's ready state. */
    public static final int SET_READY = 2;
    /** Leave the party. */
    public static final int LEAVE = 3;

    /**
     * Both sides must register the same namespace and path, or the receiver will not match this
     * packet.
     */
    public static final Type<C2SPartyLobbyAction> TYPE = new Type<>(new ResourceLocation("narrativecraft", "party_lobby_action"));
    /**
     * Encodes action as a VarInt followed by arg as UTF-8, and decodes in the same order. The
     * constants are sent as raw numbers, so renumbering them changes their meaning for the
     * receiver.
     */
    public static final StreamCodec<ByteBuf, C2SPartyLobbyAction> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, C2SPartyLobbyAction::action,
            ByteBufCodecs.STRING_UTF8, C2SPartyLobbyAction::arg,
            C2SPartyLobbyAction::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
