/*
 * Holds a cutscene's clips as raw JSON plus the chapter, scene and cutscene UUIDs naming its
 * target. STREAM_CODEC serializes the four fields in order and constructs the record from them on
 * read, while type() gives back TYPE.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SCutsceneSetClips(
        UUID chapterId,
        UUID sceneId,
        UUID cutsceneId,
        String clipsJson
) implements CustomPacketPayload {

    public static final Type<C2SCutsceneSetClips> TYPE =
            new Type<>(
                    new ResourceLocation("narrativecraft", "cutscene_set_clips")
            );

    /**
     * Reads back in write order: three UUIDs, then the clips text; the record constructor takes
     * them positionally, so swapping two UUID pairs would silently mix up the ids rather than
     * fail.
     */
    public static final StreamCodec<ByteBuf, C2SCutsceneSetClips> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetClips::chapterId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetClips::sceneId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetClips::cutsceneId,
                    ByteBufCodecs.STRING_UTF8,
                    C2SCutsceneSetClips::clipsJson,
                    C2SCutsceneSetClips::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
