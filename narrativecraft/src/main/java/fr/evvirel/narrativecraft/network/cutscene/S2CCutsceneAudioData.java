/*
 * Carries audio tracks and command actions for a cutscene as two JSON strings, identified only by
 * the cutscene UUID, without chapter or scene ids. STREAM_CODEC encodes the three components in
 * order and reconstructs the record from them; type() yields TYPE.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record S2CCutsceneAudioData(
        UUID cutsceneId,
        String audioTracksJson,
        String commandActionsJson
) implements CustomPacketPayload {

    public static final Type<S2CCutsceneAudioData> TYPE =
            new Type<>(
                    new ResourceLocation("narrativecraft", "cutscene_audio_data")
            );

    /**
     * The UUID is written first, then audioTracksJson, then commandActionsJson; the two strings
     * share one codec, so swapping their pairs would swap the data unnoticed.
     */
    public static final StreamCodec<ByteBuf, S2CCutsceneAudioData> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.UUID,
                    S2CCutsceneAudioData::cutsceneId,
                    ByteBufCodecs.STRING_UTF8,
                    S2CCutsceneAudioData::audioTracksJson,
                    ByteBufCodecs.STRING_UTF8,
                    S2CCutsceneAudioData::commandActionsJson,
                    S2CCutsceneAudioData::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
