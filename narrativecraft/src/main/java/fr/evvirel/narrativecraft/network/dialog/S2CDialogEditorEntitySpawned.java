/*
 * Server-to-client payload holding one entity network id, the entity spawned for a dialog editor,
 * identified by TYPE and serialized by STREAM_CODEC.
 */
package fr.evvirel.narrativecraft.network.dialog;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * Server tells client: "the entity for the dialog editor has been spawned with this network id".
 */
public record S2CDialogEditorEntitySpawned(int entityId) implements CustomPacketPayload {

    public static final Type<S2CDialogEditorEntitySpawned> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "dialog_editor_entity_spawned"));

    /**
     * VAR_INT writes small ids in fewer bytes than a fixed four-byte int, and the receiver must
     * decode with the same codec.
     */
    public static final StreamCodec<ByteBuf, S2CDialogEditorEntitySpawned> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, S2CDialogEditorEntitySpawned::entityId,
            S2CDialogEditorEntitySpawned::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
