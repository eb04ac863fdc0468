/*
 * Carries a chapter id and a scene id as two UUIDs, chapter first, under the player_session id.
 */
package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record S2CPlayerSession(UUID chapterId, UUID sceneId) implements CustomPacketPayload {

    public static final Type<S2CPlayerSession> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "player_session"));

    /**
     * Chapter comes before scene here, the reverse of SubscenePayload's codec. When editing either
     * codec, keep it matched to its own constructor's parameter order.
     */
    public static final StreamCodec<ByteBuf, S2CPlayerSession> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.UUID, S2CPlayerSession::chapterId,
                    ByteBufCodecs.UUID, S2CPlayerSession::sceneId,
                    S2CPlayerSession::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
