/*
 * Bundles several cutscene tracks in one payload: particle, item display, entity and animation
 * data as four JSON strings, plus two flags, all addressed by chapter, scene and cutscene UUIDs.
 * STREAM_CODEC writes these nine components in declaration order and rebuilds the record from them
 * when read. type() returns TYPE.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SCutsceneSetExtraTracks(
        UUID chapterId,
        UUID sceneId,
        UUID cutsceneId,
        String particlesJson,
        String itemDisplaysJson,
        String entitiesJson,
        String animationsJson,
        boolean restoreBrokenBlocks,
        boolean general
) implements CustomPacketPayload {

    public static final Type<C2SCutsceneSetExtraTracks> TYPE =
            new Type<>(
                    new ResourceLocation("narrativecraft", "cutscene_set_extra_tracks")
            );

    /**
     * Order on the wire is three UUIDs, four UTF-8 strings, then two booleans; the constructor
     * gets them positionally, so the four string pairs share one type and swapping any two would
     * compile yet mix up the JSON fields.
     */
    public static final StreamCodec<ByteBuf, C2SCutsceneSetExtraTracks> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetExtraTracks::chapterId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetExtraTracks::sceneId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetExtraTracks::cutsceneId,
                    ByteBufCodecs.STRING_UTF8,
                    C2SCutsceneSetExtraTracks::particlesJson,
                    ByteBufCodecs.STRING_UTF8,
                    C2SCutsceneSetExtraTracks::itemDisplaysJson,
                    ByteBufCodecs.STRING_UTF8,
                    C2SCutsceneSetExtraTracks::entitiesJson,
                    ByteBufCodecs.STRING_UTF8,
                    C2SCutsceneSetExtraTracks::animationsJson,
                    ByteBufCodecs.BOOL,
                    C2SCutsceneSetExtraTracks::restoreBrokenBlocks,
                    ByteBufCodecs.BOOL,
                    C2SCutsceneSetExtraTracks::general,
                    C2SCutsceneSetExtraTracks::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
