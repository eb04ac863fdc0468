/*
 * Defines a single-field payload carrying one reference UUID, with a fixed identifier and a codec
 * that writes and reads just that UUID.
 */
package fr.evvirel.narrativecraft.network.cameraangle;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SCameraAngleTeleportToTemplate(UUID refId) implements CustomPacketPayload {

    public static final Type<C2SCameraAngleTeleportToTemplate> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "camera_angle_teleport_to_template"));

    /**
     * The composite form is used even for one field, so the constructor reference receives the
     * single decoded UUID.
     */
    public static final StreamCodec<ByteBuf, C2SCameraAngleTeleportToTemplate> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID,
            C2SCameraAngleTeleportToTemplate::refId,
            C2SCameraAngleTeleportToTemplate::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
