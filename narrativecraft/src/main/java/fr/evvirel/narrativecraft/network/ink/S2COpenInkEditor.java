/*
 * Carries three strings as the narrativecraft:open_ink_editor payload: a files value, a relative
 * path and file content.
 */
package fr.evvirel.narrativecraft.network.ink;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2COpenInkEditor(String files, String relativePath, String content) implements CustomPacketPayload {
    public static final Type<S2COpenInkEditor> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "open_ink_editor"));

    /**
     * All three fields are encoded as UTF-8 strings in the order files, relativePath, content. The
     * files value is a single string, so whatever structure it holds is packed into that string
     * outside this codec.
     */
    public static final StreamCodec<ByteBuf, S2COpenInkEditor> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, S2COpenInkEditor::files,
                    ByteBufCodecs.STRING_UTF8, S2COpenInkEditor::relativePath,
                    ByteBufCodecs.STRING_UTF8, S2COpenInkEditor::content,
                    S2COpenInkEditor::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
