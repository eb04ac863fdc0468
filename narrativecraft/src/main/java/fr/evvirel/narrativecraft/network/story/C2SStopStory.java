/*
 * Asks the server to stop the story, with a flag saying whether to show the main screen
 * afterwards.
 */
package fr.evvirel.narrativecraft.network.story;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record C2SStopStory(boolean showMainScreen) implements CustomPacketPayload {
    /**
     * The c2s_stop_story id keeps this payload apart from S2CStopStory, which uses stop_story in
     * the same namespace.
     */
    public static final Type<C2SStopStory> TYPE = new Type<>
            (new ResourceLocation
                    ("narrativecraft", "c2s_stop_story"));

    public static final StreamCodec<ByteBuf, C2SStopStory> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL
            ,C2SStopStory::showMainScreen
            ,C2SStopStory::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
