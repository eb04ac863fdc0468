/*
 * Defines a network payload that names a camera angle by its chapter, scene and angle UUIDs and
 * carries one template reference to attach to it: the reference's source type, the UUID it points
 * at, and its own UUID. A convenience constructor pulls these six values out of live CameraAngle
 * and TemplateReference objects. STREAM_CODEC then writes and reads the fields in the order the
 * record declares them.
 */
package fr.evvirel.narrativecraft.network.cameraangle;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngle;
import fr.evvirel.narrativecraft.narrative.cameraangle.TemplateReference;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SCameraAngleAddTemplateReference(
        UUID chapterId,
        UUID sceneId,
        UUID cameraAngleId,
        String sourceType,
        UUID refId,
        UUID templateReferenceId) implements CustomPacketPayload {

    /**
     * Walks from the angle up to its scene and chapter without checks, so the angle must already
     * be linked to both. The source type is sent as the enum constant's name, so renaming a
     * constant changes the value sent.
     */
    public C2SCameraAngleAddTemplateReference(CameraAngle cameraAngle, TemplateReference reference) {
        this(
                cameraAngle.getScene().getChapter().getId(),
                cameraAngle.getScene().getId(),
                cameraAngle.getId(),
                reference.sourceType().name(),
                reference.refId(),
                reference.id()
        );
    }

    public static final Type<C2SCameraAngleAddTemplateReference> TYPE = new Type<>(new ResourceLocation(
            "narrativecraft",
            "camera_angle_add_template_reference"));

    /**
     * Each codec and accessor pair writes one field in this order, and the final constructor
     * reference rebuilds the record from the decoded values, so both ends must agree on the order.
     */
    public static final StreamCodec<ByteBuf, C2SCameraAngleAddTemplateReference> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.UUID, C2SCameraAngleAddTemplateReference::chapterId,
                    ByteBufCodecs.UUID, C2SCameraAngleAddTemplateReference::sceneId,
                    ByteBufCodecs.UUID, C2SCameraAngleAddTemplateReference::cameraAngleId,
                    ByteBufCodecs.STRING_UTF8, C2SCameraAngleAddTemplateReference::sourceType,
                    ByteBufCodecs.UUID, C2SCameraAngleAddTemplateReference::refId,
                    ByteBufCodecs.UUID, C2SCameraAngleAddTemplateReference::templateReferenceId,
                    C2SCameraAngleAddTemplateReference::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
