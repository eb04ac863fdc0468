/*
 * Server-to-client payload with no fields: receiving a payload of this type is the whole message,
 * so the codec carries no body and the channel id alone tells the receiver what happened.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CCutsceneChoicesClose() implements CustomPacketPayload {

    public static final Type<S2CCutsceneChoicesClose> TYPE = new Type<>(
            new ResourceLocation("narrativecraft", "cutscene_choices_close")
    );

    public static final StreamCodec<ByteBuf, S2CCutsceneChoicesClose> STREAM_CODEC =
            StreamCodec.unit(new S2CCutsceneChoicesClose());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
