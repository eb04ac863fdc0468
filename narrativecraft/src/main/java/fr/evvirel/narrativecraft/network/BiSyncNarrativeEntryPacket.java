/*
 * Packages a change to a narrative entry as the entry id, the entry's payload and a
 * NarrativeEntryAction, with a codec for sending it. The add, edit and delete factories fix the
 * action, so callers supply only the id and the payload.
 */
package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryPayload;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record BiSyncNarrativeEntryPacket(UUID entryId, NarrativeEntryPayload entry, NarrativeEntryAction action) implements CustomPacketPayload {

    public static final Type<BiSyncNarrativeEntryPacket> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "sync_narrative_entry"));

    /**
     * The action is encoded as its enum ordinal and decoded by indexing values(). This makes the
     * order of NarrativeEntryAction's constants part of the format: reordering them on one side
     * changes an action's meaning on the other. An index outside the array throws
     * ArrayIndexOutOfBoundsException during decoding. The entry itself goes through
     * NarrativeEntryPayload.STREAM_CODEC.
     */
    public static final StreamCodec<ByteBuf, BiSyncNarrativeEntryPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.UUID, BiSyncNarrativeEntryPacket::entryId,
                    NarrativeEntryPayload.STREAM_CODEC, BiSyncNarrativeEntryPacket::entry,
                    ByteBufCodecs.idMapper(i -> NarrativeEntryAction.values()[i], Enum::ordinal), BiSyncNarrativeEntryPacket::action,
                    BiSyncNarrativeEntryPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static BiSyncNarrativeEntryPacket add(UUID entryId, NarrativeEntryPayload payload) {
        return new BiSyncNarrativeEntryPacket(entryId, payload, NarrativeEntryAction.ADD);
    }

    public static BiSyncNarrativeEntryPacket edit(UUID entryId, NarrativeEntryPayload payload) {
        return new BiSyncNarrativeEntryPacket(entryId, payload, NarrativeEntryAction.EDIT);
    }

    /**
     * Delete still takes a payload, because the codec writes the entry for every action.
     */
    public static BiSyncNarrativeEntryPacket delete(UUID entryId, NarrativeEntryPayload payload) {
        return new BiSyncNarrativeEntryPacket(entryId, payload, NarrativeEntryAction.DELETE);
    }
}
