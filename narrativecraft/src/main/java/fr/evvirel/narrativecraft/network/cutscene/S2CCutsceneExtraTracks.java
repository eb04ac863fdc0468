/*
 * Server-to-client payload with extra track data for one cutscene UUID: four JSON strings for
 * particles, item displays, entities and animations, then two flags. The codec writes the fields
 * in record order, with the UUID first and both booleans last.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record S2CCutsceneExtraTracks(
        UUID cutsceneId,
        String particlesJson,
        String itemDisplaysJson,
        String entitiesJson,
        String animationsJson,
        boolean restoreBrokenBlocks,
        boolean general
) implements CustomPacketPayload {
    public static final Type<S2CCutsceneExtraTracks> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "cutscene_extra_tracks"));
    /**
     * Decoding hands the seven values to the canonical constructor by position, so this list and
     * the record's components must stay in the same order.
     */
    public static final StreamCodec<ByteBuf, S2CCutsceneExtraTracks> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID,       S2CCutsceneExtraTracks::cutsceneId,
            ByteBufCodecs.STRING_UTF8, S2CCutsceneExtraTracks::particlesJson,
            ByteBufCodecs.STRING_UTF8, S2CCutsceneExtraTracks::itemDisplaysJson,
            ByteBufCodecs.STRING_UTF8, S2CCutsceneExtraTracks::entitiesJson,
            ByteBufCodecs.STRING_UTF8, S2CCutsceneExtraTracks::animationsJson,
            ByteBufCodecs.BOOL,        S2CCutsceneExtraTracks::restoreBrokenBlocks,
            ByteBufCodecs.BOOL,        S2CCutsceneExtraTracks::general,
            S2CCutsceneExtraTracks::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
