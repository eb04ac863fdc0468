/*
 * Server-to-client payload carrying a mode string, a text string and an entity id, registered
 * under the dialog_test id.
 */
package fr.evvirel.narrativecraft.network.dialog;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CDialogTest(String mode, String text, int entityId) implements CustomPacketPayload {

    public static final Type<S2CDialogTest> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "dialog_test"));

    /**
     * entityId uses the fixed four-byte INT codec here, while the other entity-id payloads shown
     * use VAR_INT; the order is mode, text, entityId.
     */
    public static final StreamCodec<ByteBuf, S2CDialogTest> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, S2CDialogTest::mode,
            ByteBufCodecs.STRING_UTF8, S2CDialogTest::text,
            ByteBufCodecs.INT, S2CDialogTest::entityId,
            S2CDialogTest::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
