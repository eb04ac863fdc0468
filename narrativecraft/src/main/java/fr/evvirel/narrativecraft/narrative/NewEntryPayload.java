package fr.evvirel.narrativecraft.narrative;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

/**
 * Wire form of an entry that a list adds and that no other payload names: a chapter, a scene, a camera angle, an
 * interaction or a character. Its kind is the entry's class name; the chapter and scene it goes in are the nil id
 * where it has none.
 */
public class NewEntryPayload extends NarrativeEntryPayload {

    public static final UUID NONE = new UUID(0, 0);

    public static final StreamCodec<ByteBuf, NewEntryPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, NarrativeEntryPayload::getName,
            ByteBufCodecs.STRING_UTF8, NarrativeEntryPayload::getDescription,
            ByteBufCodecs.STRING_UTF8, NewEntryPayload::getKind,
            ByteBufCodecs.UUID, NewEntryPayload::getChapterId,
            ByteBufCodecs.UUID, NewEntryPayload::getSceneId,
            NewEntryPayload::new);

    private final String kind;
    private final UUID chapterId;
    private final UUID sceneId;

    public NewEntryPayload(String name, String description, String kind, UUID chapterId, UUID sceneId) {
        super(name, description);
        this.kind = kind;
        this.chapterId = chapterId;
        this.sceneId = sceneId;
    }

    public String getKind() {
        return kind;
    }

    public UUID getChapterId() {
        return chapterId;
    }

    public UUID getSceneId() {
        return sceneId;
    }
}
