/*
 * Extends the base name-and-description payload with the chapter and scene ids of a no pass zone
 * group. STREAM_CODEC reads and writes those four values in one fixed order.
 */
package fr.evvirel.narrativecraft.narrative.nopasszone;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryPayload;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

/**
 * Wire form of a no pass zone group: its name and description and the chapter and scene it belongs to.
 */
public class NoPassZonePayload extends NarrativeEntryPayload {

    /**
     * The pairs set the wire order: name, description, chapter UUID, scene UUID. The constructor
     * reference receives them in that same order, so a reorder must change both the pairs and the
     * constructor.
     */
    public static final StreamCodec<ByteBuf, NoPassZonePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, NarrativeEntryPayload::getName,
            ByteBufCodecs.STRING_UTF8, NarrativeEntryPayload::getDescription,
            ByteBufCodecs.UUID, NoPassZonePayload::getChapterId,
            ByteBufCodecs.UUID, NoPassZonePayload::getSceneId,
            NoPassZonePayload::new);

    private final UUID chapterId;
    private final UUID sceneId;

    public NoPassZonePayload(String name, String description, UUID chapterId, UUID sceneId) {
        super(name, description);
        this.chapterId = chapterId;
        this.sceneId = sceneId;
    }

    public UUID getChapterId() {
        return chapterId;
    }

    public UUID getSceneId() {
        return sceneId;
    }
}
