package fr.evvirel.narrativecraft.network.eyes;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Server → client (cutscene editor): eye keyframe ticks of a track. {@code ticksCsv} is a
 * comma-separated list of cutscene ticks.
 */
public record S2CCutsceneEyeKeyframes(String ticksCsv) implements CustomPacketPayload {

    public static final Type<S2CCutsceneEyeKeyframes> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "cutscene_eye_keyframes"));

    /**
     * All ticks travel as a single string, so a track with no keyframes arrives as an empty
     * string. Turning the list into numbers is left to the receiver.
     */
    public static final StreamCodec<ByteBuf, S2CCutsceneEyeKeyframes> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, S2CCutsceneEyeKeyframes::ticksCsv,
            S2CCutsceneEyeKeyframes::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
