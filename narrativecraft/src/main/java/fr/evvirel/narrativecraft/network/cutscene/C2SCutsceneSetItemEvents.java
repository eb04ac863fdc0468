/*
 * Conveys a cutscene's item events as one JSON string beside the chapter, scene and cutscene UUIDs
 * it applies to. The text passes through unparsed, STREAM_CODEC encoding the fields in declaration
 * order and decoding them into a fresh record, and type() returns TYPE.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SCutsceneSetItemEvents(
        UUID chapterId,
        UUID sceneId,
        UUID cutsceneId,
        String eventsJson
) implements CustomPacketPayload {

    public static final Type<C2SCutsceneSetItemEvents> TYPE =
            new Type<>(
                    new ResourceLocation("narrativecraft", "cutscene_set_item_events")
            );

    /**
     * Pair order fixes the byte layout: three UUIDs, then eventsJson; decoding hands those values
     * to the constructor positionally, so this list and the record components must change
     * together.
     */
    public static final StreamCodec<ByteBuf, C2SCutsceneSetItemEvents> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetItemEvents::chapterId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetItemEvents::sceneId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetItemEvents::cutsceneId,
                    ByteBufCodecs.STRING_UTF8,
                    C2SCutsceneSetItemEvents::eventsJson,
                    C2SCutsceneSetItemEvents::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
