/*
 * Pairs an interaction UUID with a JSON data string as the narrativecraft:interaction_editor_data
 * payload. Unlike the record payloads it is a plain class, so the codec uses its two getters as
 * accessors and its constructor reference as the factory, writing the UUID before the JSON.
 */
package fr.evvirel.narrativecraft.network.interaction;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class S2CInteractionEditorData implements CustomPacketPayload {

    /**
     * Both fields are final and set only in the constructor, so a decoded instance cannot change
     * afterwards.
     */
    private final UUID interactionId;
    private final String dataJson;

    public S2CInteractionEditorData(UUID interactionId, String dataJson) {
        this.interactionId = interactionId;
        this.dataJson = dataJson;
    }

    public static final Type<S2CInteractionEditorData> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "interaction_editor_data"));

    /**
     * Handles the encoding and decoding of the packet data.
     */
    public static final StreamCodec<ByteBuf, S2CInteractionEditorData> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.UUID, S2CInteractionEditorData::getInteractionId,
                    ByteBufCodecs.STRING_UTF8, S2CInteractionEditorData::getDataJson,
                    S2CInteractionEditorData::new
            );

    public UUID getInteractionId() { return interactionId; }
    public String getDataJson() { return dataJson; }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
