/*
 * Defines a payload naming a character together with the chapter, scene and camera angle it
 * belongs to, all as UUIDs. It has a fixed identifier and a codec that writes the four IDs in
 * declaration order.
 */
package fr.evvirel.narrativecraft.network.cameraangle;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SCameraAngleCaptureCharacter(UUID chapterId, UUID sceneId, UUID cameraAngleId, UUID characterId) implements CustomPacketPayload {

    public static final Type<C2SCameraAngleCaptureCharacter> TYPE = new Type<>(new ResourceLocation(
            "narrativecraft", "camera_angle_capture_character"));

    /**
     * All four fields are UUIDs, so swapping two pairs here would still compile but would silently
     * swap those IDs when the record is rebuilt.
     */
    public static final StreamCodec<ByteBuf, C2SCameraAngleCaptureCharacter> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, C2SCameraAngleCaptureCharacter::chapterId,
            ByteBufCodecs.UUID, C2SCameraAngleCaptureCharacter::sceneId,
            ByteBufCodecs.UUID, C2SCameraAngleCaptureCharacter::cameraAngleId,
            ByteBufCodecs.UUID, C2SCameraAngleCaptureCharacter::characterId,
            C2SCameraAngleCaptureCharacter::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
