/*
 * Defines a payload that assigns a Minecraft entity Pose to one placement identified by UUID.
 */
package fr.evvirel.narrativecraft.network.cameraangle;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Pose;

public record C2SCameraAngleSetEntityPose(UUID placementId, Pose pose) implements CustomPacketPayload {

    public static final Type<C2SCameraAngleSetEntityPose> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "camera_angle_set_entity_pose"));

    /**
     * The pose travels as its ordinal and is rebuilt by indexing Pose.values(), so ordinal 0 maps
     * back to Pose.values()[0]. Both sides need the same Pose constant order, and an index past
     * the end throws ArrayIndexOutOfBoundsException while decoding.
     */
    public static final StreamCodec<ByteBuf, C2SCameraAngleSetEntityPose> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, C2SCameraAngleSetEntityPose::placementId,
            ByteBufCodecs.idMapper(
                    i -> Pose.values()[i],
                    Pose::ordinal
            ), C2SCameraAngleSetEntityPose::pose,
            C2SCameraAngleSetEntityPose::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
