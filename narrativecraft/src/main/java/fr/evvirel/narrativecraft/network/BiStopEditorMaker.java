/*
 * Defines a network payload with no fields under the stop_editor_maker id. It is represented by
 * one shared instance whose unit codec carries no data.
 */
package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public class BiStopEditorMaker implements CustomPacketPayload {

    /**
     * INSTANCE must stay above STREAM_CODEC. Static fields initialize in textual order, so moving
     * it below would pass null to unit.
     */
    public static final BiStopEditorMaker INSTANCE = new BiStopEditorMaker();

    /**
     * The constructor is private, so INSTANCE stays the only object of this class.
     */
    private BiStopEditorMaker() {
    }

    public static final Type<BiStopEditorMaker> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "stop_editor_maker"));

    public static final StreamCodec<ByteBuf, BiStopEditorMaker> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
