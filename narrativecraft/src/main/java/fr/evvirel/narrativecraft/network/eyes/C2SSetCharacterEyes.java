/*
 * Client-to-server payload from a character editor that sets a character's eyes. It names the
 * target with two strings, an editor type and a target id, the same pair that C2SEnterDialogEditor
 * sends, rather than with a UUID, and the eye data travels as a JSON string.
 */
package fr.evvirel.narrativecraft.network.eyes;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * A character editor telling the server "this character's eyes are now {@code eyesJson}".
 */
public record C2SSetCharacterEyes(String editorType, String targetId, String eyesJson) implements CustomPacketPayload {

    public static final Type<C2SSetCharacterEyes> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "set_character_eyes"));

    /**
     * Three strings in fixed order: editorType, targetId, eyesJson.
     */
    public static final StreamCodec<ByteBuf, C2SSetCharacterEyes> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, C2SSetCharacterEyes::editorType,
            ByteBufCodecs.STRING_UTF8, C2SSetCharacterEyes::targetId,
            ByteBufCodecs.STRING_UTF8, C2SSetCharacterEyes::eyesJson,
            C2SSetCharacterEyes::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
