/*
 * Carries only an editor type and a target id, written as UTF-8 strings in that order under the
 * request_character_equipment id.
 */
package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record C2SRequestCharacterEquipment(String editorType,String targetId) implements CustomPacketPayload {

    public static final Type<C2SRequestCharacterEquipment> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "request_character_equipment"));

    /**
     * The pair order fixes the wire layout. The same two strings open C2SSetCharacterEquipment's
     * codec, which appends the JSON text after them.
     */
    public static final StreamCodec<ByteBuf, C2SRequestCharacterEquipment> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, C2SRequestCharacterEquipment::editorType,
                    ByteBufCodecs.STRING_UTF8, C2SRequestCharacterEquipment::targetId,
                    C2SRequestCharacterEquipment::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
