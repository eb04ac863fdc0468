/*
 * Carries an icon name and raw PNG bytes as the narrativecraft:interaction_icon_upload payload.
 * The codec writes the name as UTF-8 and then the bytes as a byte array.
 */
package fr.evvirel.narrativecraft.network.interaction;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Record equals and hashCode compare the png array by reference, so two uploads with identical
 * bytes are not equal unless they share the same array.
 */
public record C2SInteractionIconUpload(String name, byte[] png) implements CustomPacketPayload {
    public static final Type<C2SInteractionIconUpload> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "interaction_icon_upload"));

    public static final StreamCodec<ByteBuf, C2SInteractionIconUpload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, C2SInteractionIconUpload::name,
                    ByteBufCodecs.BYTE_ARRAY, C2SInteractionIconUpload::png,
                    C2SInteractionIconUpload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
