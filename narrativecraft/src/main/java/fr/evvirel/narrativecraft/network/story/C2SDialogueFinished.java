/*
 * Signals the server that a dialogue has finished; the payload carries no data.
 */
package fr.evvirel.narrativecraft.network.story;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record C2SDialogueFinished() implements CustomPacketPayload {
    public static final Type<C2SDialogueFinished> TYPE = new Type<>(new ResourceLocation("narrativecraft", "dialogue_finished"));
    /**
     * unit writes no bytes and decodes to this one shared instance, which works because the record
     * has no components.
     */
    public static final StreamCodec<ByteBuf, C2SDialogueFinished> STREAM_CODEC = StreamCodec.unit(new C2SDialogueFinished());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
