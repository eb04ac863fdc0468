/*
 * Forms the narrativecraft:request_interaction_icons payload around a single boolean component,
 * which a one-field BOOL codec writes and reads.
 */
package fr.evvirel.narrativecraft.network.interaction;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record C2SRequestInteractionIcons(boolean unused) implements CustomPacketPayload {
    public static final Type<C2SRequestInteractionIcons> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "request_interaction_icons"));

    public static final StreamCodec<ByteBuf, C2SRequestInteractionIcons> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, C2SRequestInteractionIcons::unused,
                    C2SRequestInteractionIcons::new
            );

    /**
     * This convenience constructor sets the flag to true. The decoder still uses the canonical
     * constructor, so the received value is whatever the sender wrote.
     */
    public C2SRequestInteractionIcons() {
        this(true);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
