/*
 * Server-to-client payload for one dialog: a UUID key, an entity id, a 2D box flag, the text and
 * extra settings as JSON. The UUID is the key that a later hide payload names.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record S2CCutsceneDialogShow(UUID id, int entityId, boolean box2d, String text, String dialogDataJson) implements CustomPacketPayload {
    public static final Type<S2CCutsceneDialogShow> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "cutscene_dialog_show"));
    /**
     * Both ends read and write these five pairs in this order, so adding a field means changing
     * the record and this list together.
     */
    public static final StreamCodec<ByteBuf, S2CCutsceneDialogShow> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, S2CCutsceneDialogShow::id,
            ByteBufCodecs.INT, S2CCutsceneDialogShow::entityId,
            ByteBufCodecs.BOOL, S2CCutsceneDialogShow::box2d,
            ByteBufCodecs.STRING_UTF8, S2CCutsceneDialogShow::text,
            ByteBufCodecs.STRING_UTF8, S2CCutsceneDialogShow::dialogDataJson,
            S2CCutsceneDialogShow::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
