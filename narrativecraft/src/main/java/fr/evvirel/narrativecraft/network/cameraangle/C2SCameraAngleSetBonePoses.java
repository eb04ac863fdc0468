/*
 * Defines a payload carrying the bone poses for one placement as a JSON string, plus an integer
 * age. The codec writes the UUID, then the string as UTF-8, then the age as a variable-length
 * integer.
 */
package fr.evvirel.narrativecraft.network.cameraangle;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SCameraAngleSetBonePoses(UUID placementId, String bonePosesJson, int age) implements CustomPacketPayload {

    public static final Type<C2SCameraAngleSetBonePoses> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "camera_angle_set_bone_poses"));

    /**
     * VAR_INT spends fewer bytes on small non-negative values, so a small age stays compact. The
     * JSON is only carried as text here and is never parsed.
     */
    public static final StreamCodec<ByteBuf, C2SCameraAngleSetBonePoses> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, C2SCameraAngleSetBonePoses::placementId,
            ByteBufCodecs.STRING_UTF8, C2SCameraAngleSetBonePoses::bonePosesJson,
            ByteBufCodecs.VAR_INT, C2SCameraAngleSetBonePoses::age,
            C2SCameraAngleSetBonePoses::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
