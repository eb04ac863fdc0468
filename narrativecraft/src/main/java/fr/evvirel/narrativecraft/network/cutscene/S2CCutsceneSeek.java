/*
 * Server-to-client payload carrying one tick number.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CCutsceneSeek(int tick) implements CustomPacketPayload {
    public static final Type<S2CCutsceneSeek> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "cutscene_seek"));
    /**
     * Instead of a one-field composite, the VAR_INT codec is mapped directly. Decoding wraps the
     * read int with the constructor, and encoding unwraps it through tick().
     */
    public static final StreamCodec<ByteBuf, S2CCutsceneSeek> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(S2CCutsceneSeek::new, S2CCutsceneSeek::tick);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
