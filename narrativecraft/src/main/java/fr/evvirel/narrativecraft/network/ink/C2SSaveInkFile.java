/*
 * Bundles a relative path and the full text content of an ink file into the
 * narrativecraft:save_ink_file payload. The codec writes the path first and the content second,
 * both as UTF-8 strings, and rebuilds the record through its canonical constructor.
 */
package fr.evvirel.narrativecraft.network.ink;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record C2SSaveInkFile(String relativePath, String content) implements CustomPacketPayload {
    public static final Type<C2SSaveInkFile> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "save_ink_file"));

    /**
     * The whole file content travels as one string field.
     */
    public static final StreamCodec<ByteBuf, C2SSaveInkFile> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, C2SSaveInkFile::relativePath,
                    ByteBufCodecs.STRING_UTF8, C2SSaveInkFile::content,
                    C2SSaveInkFile::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
