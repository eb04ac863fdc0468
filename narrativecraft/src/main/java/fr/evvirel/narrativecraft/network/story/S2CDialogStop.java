/*
 * Tells the client to stop the current dialogue, with no data attached.
 */
package fr.evvirel.narrativecraft.network.story;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CDialogStop() implements CustomPacketPayload {
    public static final Type<S2CDialogStop> TYPE = new Type<>(new ResourceLocation("narrativecraft", "dialog_stop"));
    /**
     * unit encodes nothing and always decodes to this single instance.
     */
    public static final StreamCodec<ByteBuf, S2CDialogStop> STREAM_CODEC = StreamCodec.unit(new S2CDialogStop());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
