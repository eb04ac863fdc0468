/*
 * Defines a payload pairing a camera angle UUID with a placement serialised as JSON text. The
 * codec writes the UUID first and then the JSON as a UTF-8 string, and rebuilds the record from
 * those two values.
 */
package fr.evvirel.narrativecraft.network.cameraangle;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record S2CCameraAngleCharacterCaptured(UUID cameraAngleId, String placementJson) implements CustomPacketPayload {

    public static final Type<S2CCameraAngleCharacterCaptured> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "camera_angle_character_captured"));

    /**
     * The field order is UUID then string, and a reader must consume them in that same order.
     */
    public static final StreamCodec<ByteBuf, S2CCameraAngleCharacterCaptured> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, S2CCameraAngleCharacterCaptured::cameraAngleId,
            ByteBufCodecs.STRING_UTF8, S2CCameraAngleCharacterCaptured::placementJson,
            S2CCameraAngleCharacterCaptured::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
