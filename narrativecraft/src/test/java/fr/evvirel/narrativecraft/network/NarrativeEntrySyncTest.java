/*
 * Round-trips entry sync packets through their stream codec and checks that the action, the entry
 * id and a payload of the right kind survive. One edit carries a subscene payload and one delete
 * carries a no-pass zone payload, so both payload kinds are tested.
 */
package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZonePayload;
import fr.evvirel.narrativecraft.narrative.subscene.SubscenePayload;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

/**
 * An entry's add, edit or delete reaches the other side with its action and the payload of its own kind.
 */
class NarrativeEntrySyncTest {

    /**
     * Encodes into a fresh buffer and decodes from the same one; zero readable bytes afterwards
     * proves the decoder read exactly what the encoder wrote.
     */
    private static BiSyncNarrativeEntryPacket roundTrip(BiSyncNarrativeEntryPacket packet) {
        ByteBuf buf = Unpooled.buffer();
        BiSyncNarrativeEntryPacket.STREAM_CODEC.encode(buf, packet);
        BiSyncNarrativeEntryPacket decoded = BiSyncNarrativeEntryPacket.STREAM_CODEC.decode(buf);
        assertEquals(0, buf.readableBytes());
        return decoded;
    }

    @Test
    void packetKeepsActionAndPayload() {
        UUID chapter = UUID.randomUUID(), scene = UUID.randomUUID(), animation = UUID.randomUUID();
        BiSyncNarrativeEntryPacket edit = roundTrip(BiSyncNarrativeEntryPacket.edit(UUID.randomUUID(),
                new SubscenePayload("Fight", "in the square", scene, chapter, List.of(animation))));
        assertEquals(NarrativeEntryAction.EDIT, edit.action());
        // Decoding gives back the payload's own class, so the codec must carry which kind of
        // payload it wrote.
        SubscenePayload subscene = assertInstanceOf(SubscenePayload.class, edit.entry());
        assertEquals("Fight", subscene.getName());
        assertEquals(chapter, subscene.getChapterId());
        assertEquals(scene, subscene.getSceneId());
        // The animation id list comes back equal, order included.
        assertEquals(List.of(animation), subscene.getAnimationIds());

        UUID id = UUID.randomUUID();
        BiSyncNarrativeEntryPacket delete = roundTrip(BiSyncNarrativeEntryPacket.delete(id, new NoPassZonePayload("Gate", "", chapter, scene)));
        assertEquals(NarrativeEntryAction.DELETE, delete.action());
        // A delete keeps the id it was given, not one drawn from its payload.
        assertEquals(id, delete.entryId());
        assertEquals(scene, assertInstanceOf(NoPassZonePayload.class, delete.entry()).getSceneId());
    }
}
