/*
 * Reports that one ink action instance has finished by carrying its long instanceId in the
 * narrativecraft:ink_action_finished payload.
 */
package fr.evvirel.narrativecraft.network.inkAction;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record C2SInkActionFinished(long instanceId) implements CustomPacketPayload {
    public static final Type<C2SInkActionFinished> TYPE = new Type<>(new ResourceLocation("narrativecraft", "ink_action_finished"));

    /**
     * Instead of composite, the single long codec is mapped directly. Decoding wraps the value
     * read with the constructor, and encoding unwraps it with instanceId.
     */
    public static final StreamCodec<ByteBuf, C2SInkActionFinished> STREAM_CODEC =
            ByteBufCodecs.VAR_LONG.map(
                    C2SInkActionFinished::new,
                    C2SInkActionFinished::instanceId
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
