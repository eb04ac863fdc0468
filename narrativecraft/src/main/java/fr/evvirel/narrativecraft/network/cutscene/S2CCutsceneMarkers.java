/*
 * Server-to-client payload that pairs a cutscene UUID with its markers serialized as one JSON
 * string. It is laid out like the clips payload, UUID first and then the text, and only its
 * distinct channel id separates the two on the wire.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record S2CCutsceneMarkers(UUID cutsceneId, String markersJson) implements CustomPacketPayload {
    public static final Type<S2CCutsceneMarkers> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "cutscene_markers"));
    public static final StreamCodec<ByteBuf, S2CCutsceneMarkers> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID,        S2CCutsceneMarkers::cutsceneId,
            ByteBufCodecs.STRING_UTF8, S2CCutsceneMarkers::markersJson,
            S2CCutsceneMarkers::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
