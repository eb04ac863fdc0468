/*
 * Carries a cutscene over the network: its name and description, the ids of its scene and chapter,
 * and two id lists for its animations and subscenes. STREAM_CODEC writes these six values in that
 * order and reads them back into the six-argument constructor. The order of the pairs in composite
 * must therefore match the constructor's parameters.
 */
package fr.evvirel.narrativecraft.narrative.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryPayload;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

/**
 * Wire form of a cutscene: the shared name and description, its scene and chapter, and the ids of the animations
 * and subscenes it plays.
 */
public class CutscenePayload extends NarrativeEntryPayload {

    public static final StreamCodec<ByteBuf, CutscenePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, NarrativeEntryPayload::getName,
            ByteBufCodecs.STRING_UTF8, NarrativeEntryPayload::getDescription,
            ByteBufCodecs.UUID, CutscenePayload::getSceneId,
            ByteBufCodecs.UUID, CutscenePayload::getChapterId,
            ByteBufCodecs.UUID.apply(ByteBufCodecs.list()), CutscenePayload::getAnimationIds,
            ByteBufCodecs.UUID.apply(ByteBufCodecs.list()), CutscenePayload::getSubsceneIds,
            CutscenePayload::new);

    private final UUID sceneId;
    private final UUID chapterId;
    /**
     * Both lists are kept as given: the payload holds the caller's lists themselves.
     */
    private final List<UUID> animationIds;
    private final List<UUID> subsceneIds;

    public CutscenePayload(String name, String description, UUID sceneId, UUID chapterId, List<UUID> animationIds, List<UUID> subsceneIds) {
        super(name, description);
        this.sceneId = sceneId;
        this.chapterId = chapterId;
        this.animationIds = animationIds;
        this.subsceneIds = subsceneIds;
    }

    public UUID getSceneId() {
        return sceneId;
    }

    public UUID getChapterId() {
        return chapterId;
    }

    public List<UUID> getAnimationIds() {
        return animationIds;
    }

    public List<UUID> getSubsceneIds() {
        return subsceneIds;
    }
}
