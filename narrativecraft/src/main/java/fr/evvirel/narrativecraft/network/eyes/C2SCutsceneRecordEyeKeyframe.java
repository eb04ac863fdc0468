package fr.evvirel.narrativecraft.network.eyes;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: record an eye keyframe on a character track in the cutscene editor.
 *
 * @param characterId  character track UUID
 * @param easing       easing mode applied to the new keyframe
 */
public record C2SCutsceneRecordEyeKeyframe(UUID characterId, String easing) implements CustomPacketPayload {

    public static final Type<C2SCutsceneRecordEyeKeyframe> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "cutscene_record_eye_keyframe"));

    /**
     * The UUID goes first, then easing as free text. Nothing here checks easing against a known
     * set of modes, so any string, even an empty one, is encoded.
     */
    public static final StreamCodec<ByteBuf, C2SCutsceneRecordEyeKeyframe> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, C2SCutsceneRecordEyeKeyframe::characterId,
            ByteBufCodecs.STRING_UTF8, C2SCutsceneRecordEyeKeyframe::easing,
            C2SCutsceneRecordEyeKeyframe::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
