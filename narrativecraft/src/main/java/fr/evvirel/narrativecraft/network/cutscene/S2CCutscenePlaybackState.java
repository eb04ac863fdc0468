/*
 * Server-to-client payload holding a single playing flag and no cutscene UUID. The single-field
 * composite codec reads one BOOL and passes it to the constructor, so the flag is the entire body.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CCutscenePlaybackState(boolean playing) implements CustomPacketPayload {
    public static final Type<S2CCutscenePlaybackState> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "cutscene_playback_state"));
    public static final StreamCodec<ByteBuf, S2CCutscenePlaybackState> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, S2CCutscenePlaybackState::playing,
            S2CCutscenePlaybackState::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
