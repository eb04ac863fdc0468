/*
 * Carries a single GameType value as a network payload under the c2s_change_gamemode id.
 */
package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameType;

public record C2SChangeGamemodePacket(GameType gameType) implements CustomPacketPayload {

    public static final Type<C2SChangeGamemodePacket> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "c2s_change_gamemode"));

    /**
     * idMapper receives GameType::m_46393_ as the int-to-value side and GameType::m_46392_ as the
     * value-to-int side, matching the argument order used for NarrativeEntryAction. The two must
     * stay inverses for a value to survive the round trip.
     */
    public static final StreamCodec<ByteBuf, C2SChangeGamemodePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.idMapper(GameType::m_46393_, GameType::m_46392_), C2SChangeGamemodePacket::gameType,
                    C2SChangeGamemodePacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
