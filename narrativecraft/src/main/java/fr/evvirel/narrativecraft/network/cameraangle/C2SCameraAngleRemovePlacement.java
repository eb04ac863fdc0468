/*
 * Defines a payload that identifies one placement inside a camera angle by chapter, scene, angle
 * and placement UUIDs. Callers holding a CameraAngle can use the two-argument constructor, which
 * derives the three parent IDs from it. The codec then serialises all four IDs in declaration
 * order.
 */
package fr.evvirel.narrativecraft.network.cameraangle;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngle;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SCameraAngleRemovePlacement(
        UUID chapterId,
        UUID sceneId,
        UUID cameraAngleId,
        UUID placementId) implements CustomPacketPayload {

    /**
     * The angle must be linked to a scene that has a chapter, since this chain is followed without
     * null checks.
     */
    public C2SCameraAngleRemovePlacement(CameraAngle cameraAngle, UUID placementId) {
        this(cameraAngle.getScene().getChapter().getId(), cameraAngle.getScene().getId(), cameraAngle.getId(), placementId);
    }

    public static final Type<C2SCameraAngleRemovePlacement> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "camera_angle_remove_placement"));

    public static final StreamCodec<ByteBuf, C2SCameraAngleRemovePlacement> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, C2SCameraAngleRemovePlacement::chapterId,
            ByteBufCodecs.UUID, C2SCameraAngleRemovePlacement::sceneId,
            ByteBufCodecs.UUID, C2SCameraAngleRemovePlacement::cameraAngleId,
            ByteBufCodecs.UUID, C2SCameraAngleRemovePlacement::placementId,
            C2SCameraAngleRemovePlacement::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
