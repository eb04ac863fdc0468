/*
 * Names one ink file by a relative path string and carries it as the
 * narrativecraft:request_ink_file payload. The codec writes and reads that path as a single UTF-8
 * string.
 */
package fr.evvirel.narrativecraft.network.ink;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record C2SRequestInkFile(String relativePath) implements CustomPacketPayload {
    public static final Type<C2SRequestInkFile> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "request_ink_file"));

    /**
     * The path passes through verbatim, with no normalisation or validation during encoding or
     * decoding.
     */
    public static final StreamCodec<ByteBuf, C2SRequestInkFile> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, C2SRequestInkFile::relativePath,
                    C2SRequestInkFile::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
