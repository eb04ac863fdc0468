/*
 * Defines a payload with no fields, so its arrival is itself the whole message; type() always
 * reports TYPE.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Payload without any data; a single shared instance is encoded and decoded.
 */
public class C2SCutsceneChunkWaitDone implements CustomPacketPayload {

    /**
     * Must stay above STREAM_CODEC: static fields initialize in textual order, and moved below it
     * StreamCodec.unit would be given null.
     */
    public static final C2SCutsceneChunkWaitDone INSTANCE = new C2SCutsceneChunkWaitDone();

    public static final Type<C2SCutsceneChunkWaitDone> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "cutscene_chunk_wait_done"));

    /**
     * Decoding returns this same INSTANCE rather than building a new object.
     */
    public static final StreamCodec<ByteBuf, C2SCutsceneChunkWaitDone> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
