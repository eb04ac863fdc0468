package fr.evvirel.narrativecraft.network.interaction;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Enters an interaction, in its editor (DEVELOPMENT) or in play (PRODUCTION). The client asks with it, and the server answers with the same
 * ids once its editor runs. The environment travels as its ordinal.
 */
public record BiInteractionEnter(UUID chapterId, UUID sceneId, UUID interactionId, NarrativeEnvironment environment)
        implements CustomPacketPayload {

    public static final Type<BiInteractionEnter> TYPE = new Type<>(new ResourceLocation("narrativecraft", "interaction_enter"));

    public static final StreamCodec<ByteBuf, BiInteractionEnter> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, BiInteractionEnter::chapterId,
            ByteBufCodecs.UUID, BiInteractionEnter::sceneId,
            ByteBufCodecs.UUID, BiInteractionEnter::interactionId,
            ByteBufCodecs.idMapper(i -> NarrativeEnvironment.values()[i], Enum::ordinal), BiInteractionEnter::environment,
            BiInteractionEnter::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
