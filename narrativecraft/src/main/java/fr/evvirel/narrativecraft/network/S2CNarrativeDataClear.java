/*
 * Defines a payload with no fields under the clear_narrative_data id. It is represented by one
 * shared object that the unit codec hands back on decode.
 */
package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public class S2CNarrativeDataClear implements CustomPacketPayload {

    /**
     * Must precede STREAM_CODEC, since static initializers run top to bottom and unit would
     * otherwise receive null.
     */
    public static final S2CNarrativeDataClear INSTANCE = new S2CNarrativeDataClear();

    public static final Type<S2CNarrativeDataClear> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "clear_narrative_data"));

    public static final StreamCodec<ByteBuf, S2CNarrativeDataClear> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
