/*
 * Defines a custom payload that carries no data under the "narrativecraft:stop_editor_maker" id,
 * so receiving it is the whole signal.
 */
package fr.evvirel.narrativecraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class BiStopEditorMaker implements CustomPacketPayload {

    /**
     * Private, so INSTANCE stays the only object.
     */
    private BiStopEditorMaker(){

    }

    public static final BiStopEditorMaker INSTANCE = new BiStopEditorMaker();
    public static final Type<BiStopEditorMaker> TYPE = new Type<>(Identifier.fromNamespaceAndPath("narrativecraft", "stop_editor_maker"));
    /**
     * Must follow INSTANCE, since static fields initialize in order; the unit codec writes no
     * bytes and decodes to INSTANCE.
     */
    public static final StreamCodec<ByteBuf, BiStopEditorMaker> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
