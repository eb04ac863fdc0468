/*
 * Sends two flags, canContinue and finishedStory, as a payload under the open_main_screen id.
 */
package fr.evvirel.narrativecraft.network.mainScreen;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2COpenMainScreen(boolean canContinue, boolean finishedStory)
        implements CustomPacketPayload {

    public static final Type<S2COpenMainScreen> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "open_main_screen"));

    /**
     * The booleans are written in the listed order, canContinue first, and read back in that order
     * into the constructor. Swapping the codec pairs or the record components without the other
     * would silently exchange the two flags.
     */
    public static final StreamCodec<ByteBuf, S2COpenMainScreen> STREAM_CODEC = StreamCodec
            .composite(
                    ByteBufCodecs.BOOL,
                    S2COpenMainScreen::canContinue,
                    ByteBufCodecs.BOOL,
                    S2COpenMainScreen::finishedStory,
                    S2COpenMainScreen::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
