/*
 * Carries the camera angle editor's data from the client to the server, registered under the
 * narrativecraft camera_angle_save id. The codec writes the three UUIDs in chapter, scene and
 * camera angle order and then the JSON as a UTF-8 string. It reads them back in the same order and
 * passes them to the record's constructor, so the record's components and the codec's entries must
 * keep the same order.
 */
package fr.evvirel.narrativecraft.network.cameraangle;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * The camera angle editor's data, located by chapter, scene and its own id. The JSON travels
 * unparsed.
 */
public record C2SCameraAngleSave(UUID chapterId, UUID sceneId, UUID cameraAngleId, String dataJson) implements CustomPacketPayload {

    public static final Type<C2SCameraAngleSave> TYPE = new Type<>(new ResourceLocation("narrativecraft", "camera_angle_save"));

    public static final StreamCodec<ByteBuf, C2SCameraAngleSave> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, C2SCameraAngleSave::chapterId,
            ByteBufCodecs.UUID, C2SCameraAngleSave::sceneId,
            ByteBufCodecs.UUID, C2SCameraAngleSave::cameraAngleId,
            ByteBufCodecs.STRING_UTF8, C2SCameraAngleSave::dataJson,
            C2SCameraAngleSave::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
