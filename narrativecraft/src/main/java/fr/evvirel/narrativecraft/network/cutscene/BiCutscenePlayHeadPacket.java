package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * The cutscene's playhead tick: the server sends the tick it just played, the client sends the
 * tick it seeks to.
 */
public record BiCutscenePlayHeadPacket(int playhead) implements CustomPacketPayload {

    public static final Type<BiCutscenePlayHeadPacket> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "cutscene_playhead"));

    public static final StreamCodec<ByteBuf, BiCutscenePlayHeadPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BiCutscenePlayHeadPacket::playhead,
            BiCutscenePlayHeadPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
