/*
 * Carries a cutscene's ages as one raw JSON string, aimed at a cutscene by its chapter, scene and
 * cutscene UUIDs. STREAM_CODEC writes the four record components in order and rebuilds the record
 * from them, and type() returns TYPE.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SCutsceneSetAges(
        UUID chapterId,
        UUID sceneId,
        UUID cutsceneId,
        String agesJson
) implements CustomPacketPayload {

    public static final Type<C2SCutsceneSetAges> TYPE =
            new Type<>(
                    new ResourceLocation("narrativecraft", "cutscene_set_ages")
            );

    /**
     * Wire order is chapterId, sceneId, cutsceneId, agesJson; the constructor gets decoded values
     * in that order, so codec pairs and record components must change together or the two ends
     * stop agreeing.
     */
    public static final StreamCodec<ByteBuf, C2SCutsceneSetAges> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetAges::chapterId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetAges::sceneId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetAges::cutsceneId,
                    ByteBufCodecs.STRING_UTF8,
                    C2SCutsceneSetAges::agesJson,
                    C2SCutsceneSetAges::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
