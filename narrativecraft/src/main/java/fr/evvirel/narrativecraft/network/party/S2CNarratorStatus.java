/*
 * Tells the client whether a narrator flag is set, as a single boolean the server sends.
 */
package fr.evvirel.narrativecraft.network.party;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CNarratorStatus(boolean narrator) implements CustomPacketPayload {
    public static final Type<S2CNarratorStatus> TYPE = new Type<>(new ResourceLocation("narrativecraft", "narrator_status"));
    /**
     * With one component, the payload always encodes to a single boolean. type() hands out TYPE,
     * whose narrator_status id tells this payload apart from the others in the narrativecraft
     * namespace.
     */
    public static final StreamCodec<ByteBuf, S2CNarratorStatus> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, S2CNarratorStatus::narrator,
            S2CNarratorStatus::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
