/*
 * Defines a payload with no fields under the session_clear id. It has one shared instance and a
 * unit codec that writes nothing for it.
 */
package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public class S2CSessionClear implements CustomPacketPayload {

    /**
     * Has to stay above STREAM_CODEC, because static fields initialize in declaration order and
     * unit needs a non-null value.
     */
    public static final S2CSessionClear INSTANCE = new S2CSessionClear();

    public static final Type<S2CSessionClear> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "session_clear"));

    public static final StreamCodec<ByteBuf, S2CSessionClear> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
