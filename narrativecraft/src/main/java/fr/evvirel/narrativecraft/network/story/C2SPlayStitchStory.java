/*
 * Asks the server to play a named stitch for a given interaction, with a flag marking it one-time.
 * STREAM_CODEC encodes the three components in declaration order (string, UUID, boolean) and hands
 * them to the constructor in that same order.
 */
package fr.evvirel.narrativecraft.network.story;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SPlayStitchStory(String stitchName, UUID interactionId, boolean oneTime)
        implements CustomPacketPayload {
    public static final Type<C2SPlayStitchStory> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "play_stitch_story"));
    /**
     * The fields are untagged, so a different order on either end would misread the UUID and the
     * boolean that follow the stitch name.
     */
    public static final StreamCodec<ByteBuf, C2SPlayStitchStory> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, C2SPlayStitchStory::stitchName,
            ByteBufCodecs.UUID, C2SPlayStitchStory::interactionId,
            ByteBufCodecs.BOOL, C2SPlayStitchStory::oneTime,
            C2SPlayStitchStory::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
