package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Opens the story's lists on the client: chapters, characters and the main screen. Carries no data.
 */
public class S2COpenStoryEditor implements CustomPacketPayload {

    public static final S2COpenStoryEditor INSTANCE = new S2COpenStoryEditor();

    public static final Type<S2COpenStoryEditor> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "open_story_editor"));

    public static final StreamCodec<ByteBuf, S2COpenStoryEditor> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
