package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Enters the cutscene editor (DEVELOPMENT) or plays the cutscene (PRODUCTION). The client asks with it, and the server answers with the same
 * ids once its editor runs. The environment travels as its ordinal.
 */
public record BiCutsceneEnter(UUID chapterId, UUID sceneId, UUID cutsceneId, NarrativeEnvironment environment)
        implements CustomPacketPayload {

    public static final Type<BiCutsceneEnter> TYPE = new Type<>(new ResourceLocation("narrativecraft", "cutscene_enter"));

    public static final StreamCodec<ByteBuf, BiCutsceneEnter> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, BiCutsceneEnter::chapterId,
            ByteBufCodecs.UUID, BiCutsceneEnter::sceneId,
            ByteBufCodecs.UUID, BiCutsceneEnter::cutsceneId,
            ByteBufCodecs.idMapper(i -> NarrativeEnvironment.values()[i], Enum::ordinal), BiCutsceneEnter::environment,
            BiCutsceneEnter::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
