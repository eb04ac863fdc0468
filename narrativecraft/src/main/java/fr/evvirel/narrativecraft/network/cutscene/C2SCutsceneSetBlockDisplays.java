/*
 * Packs a cutscene's block display data as a JSON string together with the chapter, scene and
 * cutscene UUIDs that locate it. STREAM_CODEC encodes the components in declaration order and
 * decodes them back into a new record; type() yields TYPE.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SCutsceneSetBlockDisplays(
        UUID chapterId,
        UUID sceneId,
        UUID cutsceneId,
        String blockDisplaysJson
) implements CustomPacketPayload {

    public static final Type<C2SCutsceneSetBlockDisplays> TYPE =
            new Type<>(
                    new ResourceLocation("narrativecraft", "cutscene_set_block_displays")
            );

    /**
     * Each codec/getter pair writes one component, here chapterId, sceneId, cutsceneId and then
     * blockDisplaysJson, and reading follows the same order into the constructor; a change on one
     * end alone breaks decoding on the other.
     */
    public static final StreamCodec<ByteBuf, C2SCutsceneSetBlockDisplays> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetBlockDisplays::chapterId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetBlockDisplays::sceneId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetBlockDisplays::cutsceneId,
                    ByteBufCodecs.STRING_UTF8,
                    C2SCutsceneSetBlockDisplays::blockDisplaysJson,
                    C2SCutsceneSetBlockDisplays::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
