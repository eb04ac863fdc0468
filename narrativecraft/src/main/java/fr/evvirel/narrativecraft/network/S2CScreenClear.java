/*
 * Defines a payload with no fields under the clear_screen id, built from a single shared INSTANCE
 * that the unit codec returns when decoding.
 */
package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public class S2CScreenClear implements CustomPacketPayload {

    /**
     * Declared ahead of STREAM_CODEC, so the instance exists when unit(INSTANCE) is evaluated.
     */
    public static final S2CScreenClear INSTANCE = new S2CScreenClear();

    public static final Type<S2CScreenClear> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "clear_screen"));

    public static final StreamCodec<ByteBuf, S2CScreenClear> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
