/*
 * Empty server-to-client signal, written as a class with one shared instance rather than as a
 * record.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public class S2CCutsceneWaitChunks implements CustomPacketPayload {
    public static final S2CCutsceneWaitChunks INSTANCE = new S2CCutsceneWaitChunks();
    public static final Type<S2CCutsceneWaitChunks> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "cutscene_wait_chunks"));
    /**
     * INSTANCE is declared above this field, so static initialization has already set it; with the
     * two fields in reverse order, the unit codec would capture null.
     */
    public static final StreamCodec<ByteBuf, S2CCutsceneWaitChunks> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
