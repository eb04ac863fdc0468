/*
 * Carries a cutscene's fresh animation data as raw JSON text, addressed by chapter, scene and
 * cutscene UUIDs. STREAM_CODEC passes the four components through in declaration order and
 * constructs the record from them on decode; type() hands back TYPE.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SCutsceneSetFreshAnim(
        UUID chapterId,
        UUID sceneId,
        UUID cutsceneId,
        String freshAnimJson
) implements CustomPacketPayload {

    public static final Type<C2SCutsceneSetFreshAnim> TYPE =
            new Type<>(
                    new ResourceLocation("narrativecraft", "cutscene_set_fresh_anim")
            );

    /**
     * Writes chapterId, sceneId and cutsceneId before freshAnimJson and reads them back in that
     * same order into the constructor, so moving a pair here without moving the matching record
     * component breaks the round trip.
     */
    public static final StreamCodec<ByteBuf, C2SCutsceneSetFreshAnim> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetFreshAnim::chapterId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetFreshAnim::sceneId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetFreshAnim::cutsceneId,
                    ByteBufCodecs.STRING_UTF8,
                    C2SCutsceneSetFreshAnim::freshAnimJson,
                    C2SCutsceneSetFreshAnim::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
