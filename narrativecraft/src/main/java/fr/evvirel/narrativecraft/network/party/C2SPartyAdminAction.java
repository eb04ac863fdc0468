package fr.evvirel.narrativecraft.network.party;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Admin actions on the party: start/cancel the session, kick a player, assign a character,
 * transfer the lobby leadership, or set the lobby theme. {@code arg} carries the action's parameter.
 */
public record C2SPartyAdminAction(int action, String arg) implements CustomPacketPayload {

    /** Start the session now. */
    public static final int FORCE_START = 0;
    /** Kick {@code arg} from the party. */
    public static final int KICK = 1;
    /** Assign character {@code arg}. */
    public static final int ASSIGN = 2;
    /** Transfer the lobby leadership to {@code arg}. */
    public static final int SET_LEADER = 3;
    /** Cancel the party. */
    public static final int CANCEL = 4;
    /** Set the lobby theme to {@code arg}. */
    public static final int SET_THEME = 5;

    /**
     * Both sides must register the same namespace and path, or the receiver will not match this
     * packet.
     */
    public static final Type<C2SPartyAdminAction> TYPE = new Type<>(new ResourceLocation("narrativecraft", "party_admin_action"));
    /**
     * Written in this order: action as a VarInt, then arg as UTF-8. The action constants travel as
     * their raw numbers, so renumbering one changes what the receiver does. arg is always encoded,
     * even for actions that take no parameter.
     */
    public static final StreamCodec<ByteBuf, C2SPartyAdminAction> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, C2SPartyAdminAction::action,
            ByteBufCodecs.STRING_UTF8, C2SPartyAdminAction::arg,
            C2SPartyAdminAction::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
