/*
 * Delivers an icon name together with its PNG bytes as the narrativecraft:interaction_icon
 * payload, using the same name-then-bytes layout as C2SInteractionIconUpload.
 */
package fr.evvirel.narrativecraft.network.interaction;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CInteractionIcon(String name, byte[] png) implements CustomPacketPayload {
    public static final Type<S2CInteractionIcon> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "interaction_icon"));

    /**
     * The bytes are taken as given, and nothing here checks that they form a valid PNG. Record
     * equality compares the array by reference.
     */
    public static final StreamCodec<ByteBuf, S2CInteractionIcon> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, S2CInteractionIcon::name,
                    ByteBufCodecs.BYTE_ARRAY, S2CInteractionIcon::png,
                    S2CInteractionIcon::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
