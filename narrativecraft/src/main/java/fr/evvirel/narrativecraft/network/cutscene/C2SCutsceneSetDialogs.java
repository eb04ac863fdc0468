/*
 * Transfers a cutscene's dialogs as JSON text together with the UUIDs of the chapter, scene and
 * cutscene they target. STREAM_CODEC encodes the four components in declaration order and decodes
 * them into a new record; type() reports TYPE.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SCutsceneSetDialogs(
        UUID chapterId,
        UUID sceneId,
        UUID cutsceneId,
        String dialogsJson
) implements CustomPacketPayload {

    public static final Type<C2SCutsceneSetDialogs> TYPE =
            new Type<>(
                    new ResourceLocation("narrativecraft", "cutscene_set_dialogs")
            );

    /**
     * The decoded values reach the constructor in pair order, so the codec/getter pairs must
     * follow the record components: three UUIDs, then dialogsJson as UTF-8.
     */
    public static final StreamCodec<ByteBuf, C2SCutsceneSetDialogs> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetDialogs::chapterId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetDialogs::sceneId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetDialogs::cutsceneId,
                    ByteBufCodecs.STRING_UTF8,
                    C2SCutsceneSetDialogs::dialogsJson,
                    C2SCutsceneSetDialogs::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
