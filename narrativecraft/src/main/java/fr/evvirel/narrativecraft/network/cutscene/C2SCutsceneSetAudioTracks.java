/*
 * Sends a cutscene's audio tracks as raw JSON text, tagged with the chapter, scene and cutscene
 * UUIDs it belongs to. The record has no compact constructor, so the JSON is not checked here;
 * STREAM_CODEC only moves the string, and type() returns TYPE.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SCutsceneSetAudioTracks(
        UUID chapterId,
        UUID sceneId,
        UUID cutsceneId,
        String audioTracksJson
) implements CustomPacketPayload {

    public static final Type<C2SCutsceneSetAudioTracks> TYPE =
            new Type<>(
                    new ResourceLocation("narrativecraft", "cutscene_set_audio_tracks")
            );

    /**
     * Three UUIDs come first, then the UTF-8 text; the last argument rebuilds the record from the
     * decoded values in that order, so the pairs and record components must be reordered together.
     */
    public static final StreamCodec<ByteBuf, C2SCutsceneSetAudioTracks> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetAudioTracks::chapterId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetAudioTracks::sceneId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetAudioTracks::cutsceneId,
                    ByteBufCodecs.STRING_UTF8,
                    C2SCutsceneSetAudioTracks::audioTracksJson,
                    C2SCutsceneSetAudioTracks::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
