/*
 * Client-to-server payload that carries two UTF-8 strings, an editor type and a target id, when a
 * dialog editor is opened. TYPE holds the namespaced id that both sides register, and STREAM_CODEC
 * turns the record into bytes and back.
 */
package fr.evvirel.narrativecraft.network.dialog;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Client tells server: "I just opened a dialog editor for this target".
 */
public record C2SEnterDialogEditor(String editorType, String targetId) implements CustomPacketPayload {

    public static final Type<C2SEnterDialogEditor> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "enter_dialog_editor"));

    /**
     * Fields are written and read in the order listed here, editorType then targetId, so
     * reordering them changes the wire format on both ends.
     */
    public static final StreamCodec<ByteBuf, C2SEnterDialogEditor> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, C2SEnterDialogEditor::editorType,
            ByteBufCodecs.STRING_UTF8, C2SEnterDialogEditor::targetId,
            C2SEnterDialogEditor::new
    );

    /**
     * Returns the shared TYPE constant so the payload is matched to its registered id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
