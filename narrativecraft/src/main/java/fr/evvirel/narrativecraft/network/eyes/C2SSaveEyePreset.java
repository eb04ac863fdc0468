/*
 * Client-to-server payload that stores an eye setup under a preset name, both sent as UTF-8
 * strings. The record checks neither field, so an empty or repeated name reaches the receiver
 * unchanged.
 */
package fr.evvirel.narrativecraft.network.eyes;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Client -> server: save a named eye preset. {@code eyesJson} is the serialized eye data.
 */
public record C2SSaveEyePreset(String name, String eyesJson) implements CustomPacketPayload {
    public static final Type<C2SSaveEyePreset> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "save_eye_preset"));
    /**
     * The name is written before the JSON, and the constructor takes them back in that order.
     */
    public static final StreamCodec<ByteBuf, C2SSaveEyePreset> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, C2SSaveEyePreset::name,
            ByteBufCodecs.STRING_UTF8, C2SSaveEyePreset::eyesJson,
            C2SSaveEyePreset::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
