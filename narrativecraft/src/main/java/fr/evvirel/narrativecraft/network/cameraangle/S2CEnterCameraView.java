/*
 * Defines a payload carrying one camera view UUID, with the fixed identifier
 * narrativecraft:enter_camera_view and a codec that reads and writes only that UUID.
 */
package fr.evvirel.narrativecraft.network.cameraangle;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record S2CEnterCameraView(UUID cameraViewId) implements CustomPacketPayload {
    public static final Type<S2CEnterCameraView> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "enter_camera_view"));

    public static final StreamCodec<ByteBuf, S2CEnterCameraView> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID,
            S2CEnterCameraView::cameraViewId,
            S2CEnterCameraView::new
    );

    /**
     * Returns the shared TYPE constant, so every instance reports the same identifier.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
