/*
 * Defines a payload identifying one template reference on a camera angle, addressed by chapter,
 * scene, angle and reference UUIDs. Unlike the add payload, it carries only the reference's own
 * ID, with no source type or target ID. The CameraAngle constructor fills in the three parent IDs,
 * and the codec writes the four UUIDs in declaration order.
 */
package fr.evvirel.narrativecraft.network.cameraangle;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngle;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SCameraAngleRemoveTemplateReference(
        UUID chapterId,
        UUID sceneId,
        UUID cameraAngleId,
        UUID templateReferenceId) implements CustomPacketPayload {

    /**
     * The parent IDs come from following the angle to its scene and chapter, so both links must be
     * present when this is called.
     */
    public C2SCameraAngleRemoveTemplateReference(CameraAngle cameraAngle, UUID templateReferenceId) {
        this(
                cameraAngle.getScene().getChapter().getId(),
                cameraAngle.getScene().getId(),
                cameraAngle.getId(),
                templateReferenceId
        );
    }

    public static final Type<C2SCameraAngleRemoveTemplateReference> TYPE = new Type<>(new ResourceLocation(
            "narrativecraft",
            "camera_angle_remove_template_reference"));

    /**
     * Since all four fields are UUIDs, swapping two pairs would still compile but would swap those
     * IDs on the decoding side.
     */
    public static final StreamCodec<ByteBuf, C2SCameraAngleRemoveTemplateReference> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.UUID, C2SCameraAngleRemoveTemplateReference::chapterId,
                    ByteBufCodecs.UUID, C2SCameraAngleRemoveTemplateReference::sceneId,
                    ByteBufCodecs.UUID, C2SCameraAngleRemoveTemplateReference::cameraAngleId,
                    ByteBufCodecs.UUID, C2SCameraAngleRemoveTemplateReference::templateReferenceId,
                    C2SCameraAngleRemoveTemplateReference::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
