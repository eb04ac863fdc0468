/*
 * Holds a cutscene's markers as a JSON string, keyed by chapter, scene and cutscene UUIDs.
 * STREAM_CODEC encodes the components in declaration order and decodes them back into a record;
 * type() reports TYPE.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SCutsceneSetMarkers(
        UUID chapterId,
        UUID sceneId,
        UUID cutsceneId,
        String markersJson
) implements CustomPacketPayload {

    public static final Type<C2SCutsceneSetMarkers> TYPE =
            new Type<>(
                    new ResourceLocation("narrativecraft", "cutscene_set_markers")
            );

    /**
     * Values are read in the order they are written, three UUIDs and then markersJson, and fed
     * positionally to the constructor; a pair reordered without the matching record component
     * breaks decoding on the peer.
     */
    public static final StreamCodec<ByteBuf, C2SCutsceneSetMarkers> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetMarkers::chapterId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetMarkers::sceneId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetMarkers::cutsceneId,
                    ByteBufCodecs.STRING_UTF8,
                    C2SCutsceneSetMarkers::markersJson,
                    C2SCutsceneSetMarkers::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
