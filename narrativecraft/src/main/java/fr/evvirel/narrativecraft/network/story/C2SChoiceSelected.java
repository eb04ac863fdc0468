/*
 * Reports to the server which choice the player picked, as one integer index.
 */
package fr.evvirel.narrativecraft.network.story;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record C2SChoiceSelected(int index) implements CustomPacketPayload {
    public static final Type<C2SChoiceSelected> TYPE = new Type<>(new ResourceLocation("narrativecraft", "choice_selected"));
    /**
     * map wraps VAR_INT: decoding reads an int and passes it to the constructor, and encoding
     * reads index() back out. No range check happens here, so a negative or too-large index
     * arrives as sent.
     */
    public static final StreamCodec<ByteBuf, C2SChoiceSelected> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(C2SChoiceSelected::new, C2SChoiceSelected::index);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
