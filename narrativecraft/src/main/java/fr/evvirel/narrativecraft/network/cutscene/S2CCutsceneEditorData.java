/*
 * Server-to-client payload that bundles a cutscene's editor state: nine parts keyed by one UUID,
 * eight of them JSON strings and one an integer tick limit. The codec lists the ten fields in
 * record order. Decoding rebuilds the record by passing them to the canonical constructor in that
 * sequence.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record S2CCutsceneEditorData(
    UUID cutsceneId,
    String layersJson,
    int manualMaxTick,
    String itemEventsJson,
    String blockDisplaysJson,
    String limbTracksJson,
    String eyeConfigsJson,
    String dialogsJson,
    String agesJson,
    String freshAnimJson
) implements CustomPacketPayload {

    public static final Type<S2CCutsceneEditorData> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "cutscene_editor_data")
    );

    /**
     * This order is the wire order. The int sits third, so moving it or any string shifts every
     * later field for both sender and receiver.
     */
    public static final StreamCodec<ByteBuf, S2CCutsceneEditorData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID,  S2CCutsceneEditorData::cutsceneId,
            ByteBufCodecs.STRING_UTF8, S2CCutsceneEditorData::layersJson,
            ByteBufCodecs.VAR_INT, S2CCutsceneEditorData::manualMaxTick,
            ByteBufCodecs.STRING_UTF8, S2CCutsceneEditorData::itemEventsJson,
            ByteBufCodecs.STRING_UTF8, S2CCutsceneEditorData::blockDisplaysJson,
            ByteBufCodecs.STRING_UTF8, S2CCutsceneEditorData::limbTracksJson,
            ByteBufCodecs.STRING_UTF8, S2CCutsceneEditorData::eyeConfigsJson,
            ByteBufCodecs.STRING_UTF8, S2CCutsceneEditorData::dialogsJson,
            ByteBufCodecs.STRING_UTF8, S2CCutsceneEditorData::agesJson,
            ByteBufCodecs.STRING_UTF8, S2CCutsceneEditorData::freshAnimJson,
            S2CCutsceneEditorData::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
