/*
 * Carries a JSON string for one no-pass-zone group, addressed by chapter, scene and group UUIDs,
 * under the nopasszone_save id. Senders can build it from a NoPassZoneGroup, whose ids are read
 * through its scene and chapter. The codec rebuilds it through the raw-id constructor.
 */
package fr.evvirel.narrativecraft.network.nopasszone;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneGroup;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class C2SNoPassZoneSave implements CustomPacketPayload {

    private final UUID chapterId;
    private final UUID sceneId;
    private final UUID groupId;
    private final String dataJson;

    /**
     * Takes all three ids from one object graph, the group, its scene and that scene's chapter, so
     * they stay consistent with each other.
     */
    public C2SNoPassZoneSave(NoPassZoneGroup group, String dataJson) {
        this.chapterId = group.getScene().getChapter().getId();
        this.sceneId = group.getScene().getId();
        this.groupId = group.getId();
        this.dataJson = dataJson;
    }

    public C2SNoPassZoneSave(UUID chapterId, UUID sceneId, UUID groupId, String dataJson) {
        this.chapterId = chapterId;
        this.sceneId = sceneId;
        this.groupId = groupId;
        this.dataJson = dataJson;
    }

    public static final Type<C2SNoPassZoneSave> TYPE = new Type<>(new ResourceLocation("narrativecraft", "nopasszone_save"));

    /**
     * The three UUIDs precede the JSON string when written, and the decoded values fill the
     * four-argument constructor in that order. The string passes through without parsing.
     */
    public static final StreamCodec<ByteBuf, C2SNoPassZoneSave> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID,
            C2SNoPassZoneSave::getChapterId,
            ByteBufCodecs.UUID,
            C2SNoPassZoneSave::getSceneId,
            ByteBufCodecs.UUID,
            C2SNoPassZoneSave::getGroupId,
            ByteBufCodecs.STRING_UTF8,
            C2SNoPassZoneSave::getDataJson,
            C2SNoPassZoneSave::new
    );

    public UUID getChapterId() {
        return chapterId;
    }

    public UUID getSceneId() {
        return sceneId;
    }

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
