/*
 * Carries raw skin bytes together with an editor type string and a target id string. They are
 * encoded as two UTF-8 strings followed by a byte array, and the record does no decoding or
 * checking of the bytes.
 */
package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * As with any array record component, equality compares skinBytes by reference, so two packets
 * holding identical bytes are not equal().
 */
public record C2SImportCharacterSkin(String editorType, String targetId, byte[] skinBytes)
        implements CustomPacketPayload {

    public static final Type<C2SImportCharacterSkin> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "import_character_skin"));

    public static final StreamCodec<ByteBuf, C2SImportCharacterSkin> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, C2SImportCharacterSkin::editorType,
                    ByteBufCodecs.STRING_UTF8, C2SImportCharacterSkin::targetId,
                    ByteBufCodecs.BYTE_ARRAY, C2SImportCharacterSkin::skinBytes,
                    C2SImportCharacterSkin::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
