/*
 * Notifies the client that a story is playing, as an empty server-to-client payload.
 */
package fr.evvirel.narrativecraft.network.story;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CNotifyClientPlayStory() implements CustomPacketPayload {
    public static final Type<S2CNotifyClientPlayStory> TYPE = new Type<>(new ResourceLocation("narrativecraft", "notify_client_play_story"));
    /**
     * With no components, unit writes zero bytes, and every decode yields the same shared
     * instance.
     */
    public static final StreamCodec<ByteBuf, S2CNotifyClientPlayStory> STREAM_CODEC = StreamCodec.unit(new S2CNotifyClientPlayStory());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
