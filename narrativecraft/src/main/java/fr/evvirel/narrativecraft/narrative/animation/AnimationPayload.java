package fr.evvirel.narrativecraft.narrative.animation;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryPayload;
import fr.evvirel.narrativecraft.narrative.NewEntryPayload;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

/**
 * Wire form of an animation: the shared name and description, its scene and chapter, and the character that plays
 * it ({@link NewEntryPayload#NONE} when none does). A new one takes the saved recording of its name.
 */
public class AnimationPayload extends NarrativeEntryPayload {

    public static final StreamCodec<ByteBuf, AnimationPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, NarrativeEntryPayload::getName,
            ByteBufCodecs.STRING_UTF8, NarrativeEntryPayload::getDescription,
            ByteBufCodecs.UUID, AnimationPayload::getSceneId,
            ByteBufCodecs.UUID, AnimationPayload::getChapterId,
            ByteBufCodecs.UUID, AnimationPayload::getCharacterId,
            AnimationPayload::new);

    private final UUID sceneId;
    private final UUID chapterId;
    private final UUID characterId;

    public AnimationPayload(String name, String description, UUID sceneId, UUID chapterId, UUID characterId) {
        super(name, description);
        this.sceneId = sceneId;
        this.chapterId = chapterId;
        this.characterId = characterId;
    }

    public UUID getSceneId() {
        return sceneId;
    }

    public UUID getChapterId() {
        return chapterId;
    }

    public UUID getCharacterId() {
        return characterId;
    }
}
