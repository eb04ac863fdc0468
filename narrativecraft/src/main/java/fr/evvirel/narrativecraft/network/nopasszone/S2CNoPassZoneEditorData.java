/*
 * Pairs a group UUID with a JSON string under the nopasszone_editor_data id. Unlike the save and
 * enter payloads, it carries no chapter or scene id, so only the group id travels with the data.
 */
package fr.evvirel.narrativecraft.network.nopasszone;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class S2CNoPassZoneEditorData implements CustomPacketPayload {

    private final UUID groupId;
    private final String dataJson;

    public S2CNoPassZoneEditorData(UUID groupId, String dataJson) {
        this.groupId = groupId;
        this.dataJson = dataJson;
    }

    public static final Type<S2CNoPassZoneEditorData> TYPE = new Type<>(new ResourceLocation("narrativecraft", "nopasszone_editor_data"));

    /**
     * The UUID is written before the string, and both are read back in that order into the
     * two-argument constructor.
     */
    public static final StreamCodec<ByteBuf, S2CNoPassZoneEditorData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID,
            S2CNoPassZoneEditorData::getGroupId,
            ByteBufCodecs.STRING_UTF8,
            S2CNoPassZoneEditorData::getDataJson,
            S2CNoPassZoneEditorData::new
    );

    public UUID getGroupId() {
        return groupId;
    }

    public String getDataJson() {
        return dataJson;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
