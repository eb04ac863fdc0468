/*
 * Server-to-client payload that sends the whole eye-preset list as one JSON string rather than one
 * packet per preset.
 */
package fr.evvirel.narrativecraft.network.eyes;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Server -> client: the eye-preset list, serialized as JSON in {@code presetsJson}.
 */
public record S2CEyePresets(String presetsJson) implements CustomPacketPayload {
    public static final Type<S2CEyePresets> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "eye_presets"));
    /**
     * There is only one field, so the codec is just the string codec wrapped around the
     * constructor.
     */
    public static final StreamCodec<ByteBuf, S2CEyePresets> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, S2CEyePresets::presetsJson,
            S2CEyePresets::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
