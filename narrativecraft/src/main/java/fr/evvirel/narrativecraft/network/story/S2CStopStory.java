/*
 * Tells the client to stop the story, as an empty payload.
 */
package fr.evvirel.narrativecraft.network.story;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CStopStory() implements CustomPacketPayload {
    public static final Type<S2CStopStory> TYPE = new Type<>(new ResourceLocation("narrativecraft", "stop_story"));
    /**
     * unit writes no bytes, and decoding returns the one instance given here.
     */
    public static final StreamCodec<ByteBuf, S2CStopStory> STREAM_CODEC = StreamCodec.unit(new S2CStopStory());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
