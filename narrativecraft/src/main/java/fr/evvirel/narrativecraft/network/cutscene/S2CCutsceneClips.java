/*
 * Server-to-client payload that carries a cutscene's clip list as one JSON string, tagged with the
 * cutscene's UUID. The codec writes the UUID first and the text second, and decoding rebuilds the
 * record in that same order.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record S2CCutsceneClips(UUID cutsceneId, String clipsJson) implements CustomPacketPayload {
    public static final Type<S2CCutsceneClips> TYPE = new Type<>(new ResourceLocation("narrativecraft", "cutscene_clips"));
    /**
     * Swapping these two pairs changes the wire layout for both sender and receiver.
     */
    public static final StreamCodec<ByteBuf, S2CCutsceneClips> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, S2CCutsceneClips::cutsceneId,
            ByteBufCodecs.STRING_UTF8, S2CCutsceneClips::clipsJson,
            S2CCutsceneClips::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
