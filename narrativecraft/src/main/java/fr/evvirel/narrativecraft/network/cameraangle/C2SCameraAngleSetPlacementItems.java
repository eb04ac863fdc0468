/*
 * Defines a payload pairing a placement UUID with its equipment serialised as a JSON string. The
 * codec writes the UUID, then the string as UTF-8, and does not parse or validate the JSON.
 */
package fr.evvirel.narrativecraft.network.cameraangle;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * equipmentJson is opaque text at this layer; whatever reads it decides its format.
 */
public record C2SCameraAngleSetPlacementItems(UUID placementId, String equipmentJson) implements CustomPacketPayload {

    public static final Type<C2SCameraAngleSetPlacementItems> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "camera_angle_set_placement_items"));

    public static final StreamCodec<ByteBuf, C2SCameraAngleSetPlacementItems> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, C2SCameraAngleSetPlacementItems::placementId,
            ByteBufCodecs.STRING_UTF8, C2SCameraAngleSetPlacementItems::equipmentJson,
            C2SCameraAngleSetPlacementItems::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
