/*
 * Carries three doubles named in, stay and out under the save_icon id, written in that order.
 */
package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * No units or ranges are checked. Negative or NaN values pass through unchanged, so sender and
 * receiver must agree on what the three numbers mean.
 */
public record S2CRenderSaveIcon(double in, double stay, double out) implements CustomPacketPayload {

    public static final Type<S2CRenderSaveIcon> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "save_icon"));

    public static final StreamCodec<ByteBuf, S2CRenderSaveIcon> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.DOUBLE, S2CRenderSaveIcon::in,
                    ByteBufCodecs.DOUBLE, S2CRenderSaveIcon::stay,
                    ByteBufCodecs.DOUBLE, S2CRenderSaveIcon::out,
                    S2CRenderSaveIcon::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
