/*
 * Asks the server to play or pause a cutscene, naming no cutscene or editor, so the request can
 * only apply to the sender. idMapper sends the action as its ordinal and reads it back by index
 * into Action.values(), so PLAY is 0 and PAUSE is 1. Reordering or inserting constants in Action
 * changes what each number means, and both sides must share the same enum.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/** Plays or pauses the cutscene of the sender's editor. The action travels as its ordinal. */
public record C2SCutsceneControl(Action action) implements CustomPacketPayload {

    public enum Action {
        PLAY, PAUSE
    }

    public static final Type<C2SCutsceneControl> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "cutscene_control"));

    public static final StreamCodec<ByteBuf, C2SCutsceneControl> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.idMapper(i -> Action.values()[i], Enum::ordinal), C2SCutsceneControl::action,
            C2SCutsceneControl::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
