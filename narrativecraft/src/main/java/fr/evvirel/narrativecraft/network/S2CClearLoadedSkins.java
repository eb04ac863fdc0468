/*
 * Defines a payload with no fields under the clear_loaded_skins id. Its unit codec carries nothing
 * and decodes to the shared INSTANCE.
 */
package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public class S2CClearLoadedSkins implements CustomPacketPayload {
    /**
     * Declared before STREAM_CODEC so that it is already set when unit(INSTANCE) runs during
     * static initialization.
     */
    public static final S2CClearLoadedSkins INSTANCE = new S2CClearLoadedSkins();

    public static final Type<S2CClearLoadedSkins> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "clear_loaded_skins"));

    public static final StreamCodec<ByteBuf, S2CClearLoadedSkins> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
