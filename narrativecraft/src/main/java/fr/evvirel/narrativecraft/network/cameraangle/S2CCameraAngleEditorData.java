/*
 * Defines a payload whose only content is a JSON string of editor data, sent as UTF-8 text, so any
 * structure lives inside that string.
 */
package fr.evvirel.narrativecraft.network.cameraangle;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CCameraAngleEditorData(String dataJson) implements CustomPacketPayload {

    public static final Type<S2CCameraAngleEditorData> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "camera_angle_editor_data"));

    /**
     * Decoding yields one string, which is handed straight to the record constructor.
     */
    public static final StreamCodec<ByteBuf, S2CCameraAngleEditorData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, S2CCameraAngleEditorData::dataJson,
            S2CCameraAngleEditorData::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
