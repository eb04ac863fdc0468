/*
 * Wraps a list of cutscene choices as one JSON string in a payload that type() tags with TYPE.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CCutsceneChoices(String choicesJson) implements CustomPacketPayload {

    public static final Type<S2CCutsceneChoices> TYPE =
            new Type<>(
                    new ResourceLocation("narrativecraft", "cutscene_choices")
            );

    /**
     * Maps STRING_UTF8 directly: decoding wraps the read text in a new record and encoding reads
     * choicesJson(), with no JSON check in either direction.
     */
    public static final StreamCodec<ByteBuf, S2CCutsceneChoices> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.map(
                    S2CCutsceneChoices::new,
                    S2CCutsceneChoices::choicesJson
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
