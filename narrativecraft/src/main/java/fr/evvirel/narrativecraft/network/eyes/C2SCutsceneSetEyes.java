/*
 * Client-to-server payload, used in cutscene-editor mode, that assigns eye data given as a JSON
 * string to a character track chosen by UUID. It has the same field layout as
 * C2SCameraAngleSetEyes but a different TYPE id, so the two arrive as different packets.
 */
package fr.evvirel.narrativecraft.network.eyes;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Client -> server in cutscene-editor mode: set eyes on a character track.
 * {@code eyesJson} is the serialized eye data.
 */
public record C2SCutsceneSetEyes(UUID characterId, String eyesJson) implements CustomPacketPayload {
    public static final Type<C2SCutsceneSetEyes> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "cutscene_set_eyes"));
    /**
     * Wire order is the UUID, then the JSON string; the string is carried as it is and not parsed
     * here.
     */
    public static final StreamCodec<ByteBuf, C2SCutsceneSetEyes> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, C2SCutsceneSetEyes::characterId,
            ByteBufCodecs.STRING_UTF8, C2SCutsceneSetEyes::eyesJson,
            C2SCutsceneSetEyes::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
