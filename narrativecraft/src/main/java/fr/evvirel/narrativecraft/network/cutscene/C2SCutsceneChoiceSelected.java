/*
 * Wraps one int, the picked choice's index, as a payload that STREAM_CODEC turns into bytes and
 * back.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record C2SCutsceneChoiceSelected(int index) implements CustomPacketPayload {

    public static final Type<C2SCutsceneChoiceSelected> TYPE =
            new Type<>(
                    new ResourceLocation("narrativecraft", "cutscene_choice_selected")
            );

    /**
     * Decoding hands the VAR_INT value to the constructor and encoding reads index(); nothing
     * checks its range, so a negative or too-large index arrives unchanged and the receiver has to
     * bound it.
     */
    public static final StreamCodec<ByteBuf, C2SCutsceneChoiceSelected> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(
                    C2SCutsceneChoiceSelected::new,
                    C2SCutsceneChoiceSelected::index
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
