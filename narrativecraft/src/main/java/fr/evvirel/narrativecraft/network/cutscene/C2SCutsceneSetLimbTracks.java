/*
 * Sends limb tracks for one character in a cutscene: chapter, scene and cutscene UUIDs, a
 * character id and the tracks as JSON. The character id is a plain string rather than a UUID, so
 * any text round-trips. STREAM_CODEC encodes the five components in order and rebuilds the record
 * on read; type() returns TYPE.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SCutsceneSetLimbTracks(
        UUID chapterId,
        UUID sceneId,
        UUID cutsceneId,
        String characterId,
        String limbTracksJson
) implements CustomPacketPayload {

    public static final Type<C2SCutsceneSetLimbTracks> TYPE =
            new Type<>(
                    new ResourceLocation("narrativecraft", "cutscene_set_limb_tracks")
            );

    /**
     * Wire layout is three UUIDs, then characterId, then limbTracksJson; both strings use one
     * codec, so swapping their pairs would still compile but put the JSON in the id slot.
     */
    public static final StreamCodec<ByteBuf, C2SCutsceneSetLimbTracks> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetLimbTracks::chapterId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetLimbTracks::sceneId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetLimbTracks::cutsceneId,
                    ByteBufCodecs.STRING_UTF8,
                    C2SCutsceneSetLimbTracks::characterId,
                    ByteBufCodecs.STRING_UTF8,
                    C2SCutsceneSetLimbTracks::limbTracksJson,
                    C2SCutsceneSetLimbTracks::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
