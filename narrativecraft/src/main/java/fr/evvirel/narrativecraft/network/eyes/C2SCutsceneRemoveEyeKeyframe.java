/*
 * Client-to-server payload that carries only a character-track UUID and asks for one eye keyframe
 * to be removed from that track. The payload names no tick, so which keyframe is meant has to come
 * from state held where it is handled.
 */
package fr.evvirel.narrativecraft.network.eyes;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: remove an eye keyframe from a character track.
 */
public record C2SCutsceneRemoveEyeKeyframe(UUID characterId) implements CustomPacketPayload {

    public static final Type<C2SCutsceneRemoveEyeKeyframe> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "cutscene_remove_eye_keyframe"));

    /**
     * This is the same single-UUID layout as C2SCutsceneClearEyeKeyframes; only the TYPE id
     * distinguishes the two on the wire.
     */
    public static final StreamCodec<ByteBuf, C2SCutsceneRemoveEyeKeyframe> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, C2SCutsceneRemoveEyeKeyframe::characterId,
            C2SCutsceneRemoveEyeKeyframe::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
