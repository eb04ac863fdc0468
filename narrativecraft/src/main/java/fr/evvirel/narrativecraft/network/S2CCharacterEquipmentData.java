/*
 * Carries a target id and equipment JSON text as two UTF-8 strings under the
 * character_equipment_data id.
 */
package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike C2SSetCharacterEquipment, this record has no editorType, so targetId is the only thing
 * tying the JSON to a target. The JSON is not parsed here.
 */
public record S2CCharacterEquipmentData(String targetId, String equipmentJson)
        implements CustomPacketPayload {

    public static final Type<S2CCharacterEquipmentData> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "character_equipment_data"));

    public static final StreamCodec<ByteBuf, S2CCharacterEquipmentData> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, S2CCharacterEquipmentData::targetId,
                    ByteBufCodecs.STRING_UTF8, S2CCharacterEquipmentData::equipmentJson,
                    S2CCharacterEquipmentData::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
