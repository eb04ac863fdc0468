/*
 * Empty server-to-client payload whose meaning rests entirely on its channel id. Unlike the hide
 * payload, it carries no dialog UUID, so it cannot pick out a single dialog.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CCutsceneDialogClear() implements CustomPacketPayload {
    public static final Type<S2CCutsceneDialogClear> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "cutscene_dialog_clear"));
    public static final StreamCodec<ByteBuf, S2CCutsceneDialogClear> STREAM_CODEC =
            StreamCodec.unit(new S2CCutsceneDialogClear());
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
