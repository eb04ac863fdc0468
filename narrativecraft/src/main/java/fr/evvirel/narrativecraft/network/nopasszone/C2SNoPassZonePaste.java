/*
 * Carries six values under the nopasszone_paste id: the chapter, scene and group UUIDs on the
 * source side, the chapter and scene UUIDs on the target side, and a newName string. One
 * constructor serves both senders and the codec, which reads the fields back in declaration order.
 */
package fr.evvirel.narrativecraft.network.nopasszone;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class C2SNoPassZonePaste implements CustomPacketPayload {

    private final UUID sourceChapterId;
    private final UUID sourceSceneId;
    private final UUID sourceGroupId;
    /**
     * The target side has only a chapter and a scene id, unlike the source side, which also names
     * a group.
     */
    private final UUID targetChapterId;
    private final UUID targetSceneId;
    private final String newName;

    public C2SNoPassZonePaste(UUID sourceChapterId, UUID sourceSceneId, UUID sourceGroupId, UUID targetChapterId, UUID targetSceneId, String newName) {
        this.sourceChapterId = sourceChapterId;
        this.sourceSceneId = sourceSceneId;
        this.sourceGroupId = sourceGroupId;
        this.targetChapterId = targetChapterId;
        this.targetSceneId = targetSceneId;
        this.newName = newName;
    }

    public static final Type<C2SNoPassZonePaste> TYPE = new Type<>(new ResourceLocation("narrativecraft", "nopasszone_paste"));

    /**
     * Five UUIDs and then a UTF-8 string are written in the listed order, and decoding feeds them
     * to the constructor by position. All five UUID slots share one codec type, so swapping two
     * getters here would compile fine and silently exchange source and target ids.
     */
    public static final StreamCodec<ByteBuf, C2SNoPassZonePaste> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID,
            C2SNoPassZonePaste::getSourceChapterId,
            ByteBufCodecs.UUID,
            C2SNoPassZonePaste::getSourceSceneId,
            ByteBufCodecs.UUID,
            C2SNoPassZonePaste::getSourceGroupId,
            ByteBufCodecs.UUID,
            C2SNoPassZonePaste::getTargetChapterId,
            ByteBufCodecs.UUID,
            C2SNoPassZonePaste::getTargetSceneId,
            ByteBufCodecs.STRING_UTF8,
            C2SNoPassZonePaste::getNewName,
            C2SNoPassZonePaste::new
    );

    public UUID getSourceChapterId() {
        return sourceChapterId;
    }

    public UUID getSourceSceneId() {
        return sourceSceneId;
    }

    public UUID getSourceGroupId() {
        return sourceGroupId;
    }

    public UUID getTargetChapterId() {
        return targetChapterId;
    }

    public UUID getTargetSceneId() {
        return targetSceneId;
    }

    public String getNewName() {
        return newName;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
