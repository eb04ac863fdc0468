package fr.evvirel.narrativecraft.network.cameraangle;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Enters the camera angle editor of one camera angle, located by chapter and scene ids. The client
 * asks with it, and the server answers with the same ids once its editor runs.
 */
public record BiCameraAngleEnter(UUID chapterId, UUID sceneId, UUID cameraAngleId) implements CustomPacketPayload {

    public static final Type<BiCameraAngleEnter> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "camera_angle_enter"));

    public static final StreamCodec<ByteBuf, BiCameraAngleEnter> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, BiCameraAngleEnter::chapterId,
            ByteBufCodecs.UUID, BiCameraAngleEnter::sceneId,
            ByteBufCodecs.UUID, BiCameraAngleEnter::cameraAngleId,
            BiCameraAngleEnter::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
