/*
 * Carries a subscene's name, description, scene id, chapter id and list of animation ids as a
 * payload that can be written to and read from a ByteBuf. Name and description are held by
 * NarrativeEntryPayload. This subclass adds the three references and a codec that covers all five
 * fields.
 */
package fr.evvirel.narrativecraft.narrative.subscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryPayload;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

public class SubscenePayload extends NarrativeEntryPayload {

    private final UUID chapterId;
    private final UUID sceneId;
    private final List<UUID> animationIds;

    /**
     * The pairs list the scene id before the chapter id. That matches the constructor's parameter
     * order, not the field order, and changing one without the other makes decoding fail against
     * any peer that uses this codec. The animation ids use the UUID codec lifted to a list.
     */
    public static final StreamCodec<ByteBuf, SubscenePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, NarrativeEntryPayload::getName,
                    ByteBufCodecs.STRING_UTF8, NarrativeEntryPayload::getDescription,
                    ByteBufCodecs.UUID, SubscenePayload::getSceneId,
                    ByteBufCodecs.UUID, SubscenePayload::getChapterId,
                    ByteBufCodecs.UUID.apply(ByteBufCodecs.list()), SubscenePayload::getAnimationIds,
                    SubscenePayload::new
            );

    /**
     * The list is stored as it is passed in, and getAnimationIds hands back that same list.
     */
    public SubscenePayload(String name, String description, UUID sceneId, UUID chapterId, List<UUID> animationIds) {
        super(name, description);
        this.sceneId = sceneId;
        this.chapterId = chapterId;
        this.animationIds = animationIds;
    }

    public UUID getChapterId() {
        return chapterId;
    }

    public UUID getSceneId() {
        return sceneId;
    }

    public List<UUID> getAnimationIds() {
        return animationIds;
    }
}
