/*
 * Server-to-client payload carrying one eye texture as PNG bytes plus kind and name strings. Its
 * layout matches C2SUploadEyeTexture field for field, so the same kind and name pair can travel in
 * both directions.
 */
package fr.evvirel.narrativecraft.network.eyes;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Server -> client: one eye texture (kind + name + PNG bytes).
 */
public record S2CEyeTexture(String kind, String name, byte[] png) implements CustomPacketPayload {
    public static final Type<S2CEyeTexture> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "eye_texture"));
    /**
     * Wire order is kind, then name, then the PNG byte array with its length.
     */
    public static final StreamCodec<ByteBuf, S2CEyeTexture> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, S2CEyeTexture::kind,
            ByteBufCodecs.STRING_UTF8, S2CEyeTexture::name,
            ByteBufCodecs.BYTE_ARRAY, S2CEyeTexture::png,
            S2CEyeTexture::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
