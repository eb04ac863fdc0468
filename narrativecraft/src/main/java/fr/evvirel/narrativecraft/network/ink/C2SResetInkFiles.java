/*
 * Signals an ink-file reset that carries no data. The record has no components, and its codec is a
 * unit built around one shared instance.
 */
package fr.evvirel.narrativecraft.network.ink;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record C2SResetInkFiles() implements CustomPacketPayload {

    /**
     * This shared instance is handed to StreamCodec.unit. Records without components are all
     * equal, so any new C2SResetInkFiles() also equals it.
     */
    public static final C2SResetInkFiles INSTANCE = new C2SResetInkFiles();
    public static final Type<C2SResetInkFiles> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "reset_ink_files"));

    public static final StreamCodec<ByteBuf, C2SResetInkFiles> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
