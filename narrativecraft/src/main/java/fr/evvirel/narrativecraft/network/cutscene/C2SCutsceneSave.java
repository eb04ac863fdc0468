package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * The cutscene editor's keyframe layers, as the layers JSON of S2CCutsceneEditorData, and the
 * manual length, for one cutscene located by chapter, scene and cutscene id. The other parts of a
 * cutscene are saved by the C2SCutsceneSet* packets.
 */
public record C2SCutsceneSave(UUID chapterId, UUID sceneId, UUID cutsceneId, String layersJson, int manualMaxTick)
        implements CustomPacketPayload {

    public static final Type<C2SCutsceneSave> TYPE = new Type<>(new ResourceLocation("narrativecraft", "cutscene_save"));

    public static final StreamCodec<ByteBuf, C2SCutsceneSave> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, C2SCutsceneSave::chapterId,
            ByteBufCodecs.UUID, C2SCutsceneSave::sceneId,
            ByteBufCodecs.UUID, C2SCutsceneSave::cutsceneId,
            ByteBufCodecs.STRING_UTF8, C2SCutsceneSave::layersJson,
            ByteBufCodecs.VAR_INT, C2SCutsceneSave::manualMaxTick,
            C2SCutsceneSave::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
