package fr.evvirel.narrativecraft.network.mainScreen;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Enters the main screen editor. Carries no data: the client asks with it, and the server answers
 * with it before sending the main screen's data.
 */
public class BiMainScreenEnter implements CustomPacketPayload {

    public static final BiMainScreenEnter INSTANCE = new BiMainScreenEnter();

    private BiMainScreenEnter() {
    }

    public static final Type<BiMainScreenEnter> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "main_screen_enter"));

    public static final StreamCodec<ByteBuf, BiMainScreenEnter> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
