/*
 * Client-to-server payload that uploads one eye texture as raw PNG bytes together with a kind
 * string and a name string. The bytes are not decoded or size-checked in this record, and
 * S2CEyeTexture has the identical layout for the opposite direction.
 */
package fr.evvirel.narrativecraft.network.eyes;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Client -> server: upload one custom eye texture (kind + name + PNG bytes).
 */
public record C2SUploadEyeTexture(String kind, String name, byte[] png) implements CustomPacketPayload {
    public static final Type<C2SUploadEyeTexture> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "upload_eye_texture"));
    /**
     * Wire order is kind, then name, then the length-prefixed PNG bytes.
     */
    public static final StreamCodec<ByteBuf, C2SUploadEyeTexture> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, C2SUploadEyeTexture::kind,
            ByteBufCodecs.STRING_UTF8, C2SUploadEyeTexture::name,
            ByteBufCodecs.BYTE_ARRAY, C2SUploadEyeTexture::png,
            C2SUploadEyeTexture::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
