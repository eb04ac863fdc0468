/*
 * Sends the list of choice texts for the client to show.
 */
package fr.evvirel.narrativecraft.network.story;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record S2CShowChoices(List<String> texts) implements CustomPacketPayload {
    public static final Type<S2CShowChoices> TYPE = new Type<>(new ResourceLocation("narrativecraft", "show_choices"));
    /**
     * apply(list()) turns the single-string codec into a list codec, so the list's size is written
     * before the strings. Each text follows in order, and an empty list encodes as the size alone.
     */
    public static final StreamCodec<ByteBuf, S2CShowChoices> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), S2CShowChoices::texts,
            S2CShowChoices::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
