/*
 * Sends one game mode as a custom network payload, written on the wire as that mode's numeric id.
 */
package fr.evvirel.narrativecraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameType;

public record C2SChangeGamemodePacket(GameType gameType) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SChangeGamemodePacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("narrativecraft", "c2s_change_gamemode"));

    /**
     * Writes only the id from GameType::getId and rebuilds the record from GameType::byId, so both
     * ends must map ids to modes the same way.
     */
    public static final StreamCodec<ByteBuf, C2SChangeGamemodePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.idMapper(GameType::byId, GameType::getId),
            C2SChangeGamemodePacket::gameType,
            C2SChangeGamemodePacket::new
    );

    /**
     * Returns the shared TYPE so this payload is matched to the namespaced id and codec declared
     * above.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
