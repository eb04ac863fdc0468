/*
 * Carries a single character UUID as a network payload under the main_screen_capture_character id.
 * STREAM_CODEC serializes it, and type() returns TYPE so the networking layer can pick the
 * matching codec.
 */
package fr.evvirel.narrativecraft.network.mainScreen;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SMainScreenCaptureCharacter(UUID characterId)
        implements CustomPacketPayload {

    public static final Type<C2SMainScreenCaptureCharacter> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "main_screen_capture_character"));

    /**
     * Writes the UUID taken from characterId() and, on decode, passes the value read back into the
     * record constructor.
     */
    public static final StreamCodec<ByteBuf, C2SMainScreenCaptureCharacter> STREAM_CODEC = StreamCodec
            .composite(
                    ByteBufCodecs.UUID,
                    C2SMainScreenCaptureCharacter::characterId,
                    C2SMainScreenCaptureCharacter::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
