/*
 * Carries equipment for a target as JSON text, along with the editor type and target id, all
 * written as UTF-8 strings in the order of the record components.
 */
package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * equipmentJson is passed through as an opaque string. Nothing here parses or validates it, so
 * malformed JSON only shows up when a receiver parses it.
 */
public record C2SSetCharacterEquipment(String editorType, String targetId, String equipmentJson)
        implements CustomPacketPayload {

    public static final Type<C2SSetCharacterEquipment> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "set_character_equipment"));

    public static final StreamCodec<ByteBuf, C2SSetCharacterEquipment> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, C2SSetCharacterEquipment::editorType,
                    ByteBufCodecs.STRING_UTF8, C2SSetCharacterEquipment::targetId,
                    ByteBufCodecs.STRING_UTF8, C2SSetCharacterEquipment::equipmentJson,
                    C2SSetCharacterEquipment::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
