/*
 * Carries an interaction's data as a record of three UUIDs and a JSON string. STREAM_CODEC writes
 * and reads them in declaration order, and type() reports the "interaction_save" id for every
 * instance.
 */
package fr.evvirel.narrativecraft.network.interaction;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * The interaction editor's data, located by chapter, scene and its own id. The JSON travels
 * unparsed.
 */
public record C2SInteractionSave(UUID chapterId, UUID sceneId, UUID interactionId, String dataJson) implements CustomPacketPayload {

    public static final Type<C2SInteractionSave> TYPE = new Type<>(new ResourceLocation("narrativecraft", "interaction_save"));

    /**
     * The field order here is the wire format for both ends. The JSON is moved as a plain string
     * with no parsing or checks, so an empty or malformed value decodes unchanged.
     */
    public static final StreamCodec<ByteBuf, C2SInteractionSave> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, C2SInteractionSave::chapterId,
            ByteBufCodecs.UUID, C2SInteractionSave::sceneId,
            ByteBufCodecs.UUID, C2SInteractionSave::interactionId,
            ByteBufCodecs.STRING_UTF8, C2SInteractionSave::dataJson,
            C2SInteractionSave::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
