/*
 * Packs a no-pass-zone group's address (chapter, scene and group UUIDs) with a
 * NarrativeEnvironment value into a payload under the nopasszone_enter id. It can be built from a
 * live NoPassZoneGroup or from the raw ids. The codec reads fields through the getters when
 * writing and rebuilds the payload through the raw-id constructor.
 */
package fr.evvirel.narrativecraft.network.nopasszone;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneGroup;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class BiNoPassZoneEnter implements CustomPacketPayload {

    private final UUID chapterId;
    private final UUID sceneId;
    private final UUID groupId;
    private final NarrativeEnvironment environment;

    /**
     * Reads the chapter id through the group's scene and that scene's chapter, so the group must
     * already sit in a scene that belongs to a chapter.
     */
    public BiNoPassZoneEnter(NoPassZoneGroup noPassZoneGroup, NarrativeEnvironment environment) {
        this.chapterId = noPassZoneGroup.getScene().getChapter().getId();
        this.sceneId = noPassZoneGroup.getScene().getId();
        this.groupId = noPassZoneGroup.getId();
        this.environment = environment;
    }

    public BiNoPassZoneEnter(UUID chapterId, UUID sceneId, UUID groupId, NarrativeEnvironment environment) {
        this.chapterId = chapterId;
        this.sceneId = sceneId;
        this.groupId = groupId;
        this.environment = environment;
    }

    public static final Type<BiNoPassZoneEnter> TYPE = new Type<>(new ResourceLocation("narrativecraft", "nopasszone_enter"));

    /**
     * The three UUIDs and the environment are written in this order and handed to the
     * four-argument constructor in the same order. The environment travels as its enum ordinal and
     * is decoded with values()[i]; for example, ordinal 2 maps back to the third constant. Both
     * sides therefore need the same constant order, and an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final StreamCodec<ByteBuf, BiNoPassZoneEnter> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID,
            BiNoPassZoneEnter::getChapterId,
            ByteBufCodecs.UUID,
            BiNoPassZoneEnter::getSceneId,
            ByteBufCodecs.UUID,
            BiNoPassZoneEnter::getGroupId,
            ByteBufCodecs.idMapper(
                    i -> NarrativeEnvironment.values()[i],
                    Enum::ordinal
            ),
            BiNoPassZoneEnter::getEnvironment,
            BiNoPassZoneEnter::new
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

    public NarrativeEnvironment getEnvironment() {
        return environment;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
