package fr.evvirel.narrativecraft.network.inkAction;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * An ink tag whose action runs on the client. The client answers with C2SInkActionFinished carrying the same
 * instanceId once the action is done.
 */
public record S2CRunInkAction(long instanceId, String tag) implements CustomPacketPayload {
    public static final Type<S2CRunInkAction> TYPE = new Type<>(new ResourceLocation("narrativecraft", "run_ink_action"));
    public static final StreamCodec<ByteBuf, S2CRunInkAction> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, S2CRunInkAction::instanceId,
            ByteBufCodecs.STRING_UTF8, S2CRunInkAction::tag,
            S2CRunInkAction::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
