/*
 * Wraps one JSON string as a payload under the main_screen_data id. STREAM_CODEC moves it as UTF-8
 * text, and type() returns TYPE for codec lookup.
 */
package fr.evvirel.narrativecraft.network.mainScreen;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CMainScreenData(String dataJson)
        implements CustomPacketPayload {

    public static final Type<S2CMainScreenData> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "main_screen_data"));

    /**
     * The codec writes dataJson unchanged and rebuilds the record from the decoded string; no JSON
     * parsing happens here.
     */
    public static final StreamCodec<ByteBuf, S2CMainScreenData> STREAM_CODEC = StreamCodec
            .composite(
                    ByteBufCodecs.STRING_UTF8,
                    S2CMainScreenData::dataJson,
                    S2CMainScreenData::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
