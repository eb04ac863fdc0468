/*
 * Client-to-server payload, used in cutscene-editor mode, that carries one character-track UUID
 * and asks for every eye keyframe on that track to be cleared. C2SCutsceneRemoveEyeKeyframe has
 * the same shape, so only TYPE tells the two apart.
 */
package fr.evvirel.narrativecraft.network.eyes;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Client -> server in cutscene-editor mode: clear all eye keyframes for the given character track.
 */
public record C2SCutsceneClearEyeKeyframes(UUID characterId) implements CustomPacketPayload {
    public static final Type<C2SCutsceneClearEyeKeyframes> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "cutscene_clear_eye_keyframes"));
    /**
     * The payload holds no tick or index, only the track id.
     */
    public static final StreamCodec<ByteBuf, C2SCutsceneClearEyeKeyframes> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, C2SCutsceneClearEyeKeyframes::characterId,
            C2SCutsceneClearEyeKeyframes::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
