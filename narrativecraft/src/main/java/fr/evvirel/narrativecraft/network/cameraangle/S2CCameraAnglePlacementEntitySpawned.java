/*
 * Defines a payload linking a placement UUID to an integer entity ID. The codec writes the UUID,
 * then the entity ID as a variable-length integer, and rebuilds the record from both values.
 */
package fr.evvirel.narrativecraft.network.cameraangle;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record S2CCameraAnglePlacementEntitySpawned(UUID placementId, int entityId) implements CustomPacketPayload {

    /**
     * This spells out CustomPacketPayload.Type, but it is the same nested type the other payloads
     * reach through the interface.
     */
    public static final CustomPacketPayload.Type<S2CCameraAnglePlacementEntitySpawned> TYPE = new CustomPacketPayload.Type<>(new ResourceLocation(
            "narrativecraft", "camera_angle_placement_entity_spawned"));

    public static final StreamCodec<ByteBuf, S2CCameraAnglePlacementEntitySpawned> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, S2CCameraAnglePlacementEntitySpawned::placementId,
            ByteBufCodecs.VAR_INT, S2CCameraAnglePlacementEntitySpawned::entityId,
            S2CCameraAnglePlacementEntitySpawned::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
