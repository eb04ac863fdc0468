/*
 * An empty command payload, narrativecraft:stop_all_ink_actions, whose presence alone carries the
 * meaning.
 */
package fr.evvirel.narrativecraft.network.inkAction;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CStopAllInkActions() implements CustomPacketPayload {
    public static final Type<S2CStopAllInkActions> TYPE = new Type<>(new ResourceLocation("narrativecraft", "stop_all_ink_actions"));

    /**
     * A fresh instance works as the unit value because records with no components all compare
     * equal, so every instance matches it.
     */
    public static final StreamCodec<ByteBuf, S2CStopAllInkActions> STREAM_CODEC =
            StreamCodec.unit(new S2CStopAllInkActions());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
