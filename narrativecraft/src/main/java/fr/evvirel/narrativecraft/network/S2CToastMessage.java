/*
 * Carries a title and a message as chat Components, each written with the COMPONENT codec, under
 * the toast_message id.
 */
package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record S2CToastMessage(Component title, Component message) implements CustomPacketPayload {

    public static final Type<S2CToastMessage> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "toast_message"));

    /**
     * The title is written before the message. Both pairs share the same type, so swapping them
     * would silently swap the two texts on decode without raising any error.
     */
    public static final StreamCodec<ByteBuf, S2CToastMessage> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPONENT, S2CToastMessage::title,
                    ByteBufCodecs.COMPONENT, S2CToastMessage::message,
                    S2CToastMessage::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
