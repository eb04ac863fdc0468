/*
 * Server-to-client payload that carries only a UUID, the same kind of key the dialog show payload
 * sends, so a receiver can match a hide to an earlier show by id.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record S2CCutsceneDialogHide(UUID id) implements CustomPacketPayload {
    public static final Type<S2CCutsceneDialogHide> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "cutscene_dialog_hide"));
    /**
     * Single-field composite: decoding reads the UUID and passes it straight to the constructor.
     */
    public static final StreamCodec<ByteBuf, S2CCutsceneDialogHide> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, S2CCutsceneDialogHide::id,
            S2CCutsceneDialogHide::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
