/*
 * Wraps one JSON string as a payload under the main_screen_save id. STREAM_CODEC moves it as UTF-8
 * text, and type() hands back TYPE so the matching codec is chosen.
 */
package fr.evvirel.narrativecraft.network.mainScreen;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record C2SMainScreenSave(String dataJson)
        implements CustomPacketPayload {

    public static final Type<C2SMainScreenSave> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "main_screen_save"));

    /**
     * The string is sent as is; whatever JSON it holds is neither checked nor parsed on either
     * side of the codec.
     */
    public static final StreamCodec<ByteBuf, C2SMainScreenSave> STREAM_CODEC = StreamCodec
            .composite(
                    ByteBufCodecs.STRING_UTF8,
                    C2SMainScreenSave::dataJson,
                    C2SMainScreenSave::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
