/*
 * Asks the server to start the story, optionally at a named stitch, and says whether to begin from
 * a save.
 */
package fr.evvirel.narrativecraft.network.story;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public record C2SPlayStory(Optional<String> stitchName, boolean fromSave) implements CustomPacketPayload {
    public static final Type<C2SPlayStory> TYPE = new Type<>(new ResourceLocation("narrativecraft", "play_story"));
    /**
     * optional wraps the string codec, so an empty Optional stays distinct from a present empty
     * string on the wire; fromSave is written after it.
     */
    public static final StreamCodec<ByteBuf, C2SPlayStory> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8), C2SPlayStory::stitchName,
            ByteBufCodecs.BOOL, C2SPlayStory::fromSave,
            C2SPlayStory::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
