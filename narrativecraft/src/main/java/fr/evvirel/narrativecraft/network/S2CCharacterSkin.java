/*
 * Carries a character's UUID and its skin as raw bytes, written as a UUID followed by a byte
 * array.
 */
package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * The character is named here by UUID, whereas C2SImportCharacterSkin names its target by a
 * targetId string plus an editor type. The record keeps the exact array it was constructed with.
 */
public record S2CCharacterSkin(UUID characterId, byte[] skinBytes) implements CustomPacketPayload {

    public static final Type<S2CCharacterSkin> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "character_skin"));

    public static final StreamCodec<ByteBuf, S2CCharacterSkin> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.UUID, S2CCharacterSkin::characterId,
                    ByteBufCodecs.BYTE_ARRAY, S2CCharacterSkin::skinBytes,
                    S2CCharacterSkin::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
