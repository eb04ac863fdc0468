package fr.evvirel.narrativecraft.network.story;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

/**
 * One story line, "Character: text", for the client to show; entityId is the speaker's entity, or -1 for a line
 * without one. The client answers with C2SDialogueFinished once the line is read.
 */
public record S2CShowDialogue(String characterName, String text, int entityId) implements CustomPacketPayload {
    public static final Type<S2CShowDialogue> TYPE = new Type<>(new ResourceLocation("narrativecraft", "show_dialogue"));
    public static final StreamCodec<ByteBuf, S2CShowDialogue> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, S2CShowDialogue::characterName,
            ByteBufCodecs.STRING_UTF8, S2CShowDialogue::text,
            ByteBufCodecs.VAR_INT, S2CShowDialogue::entityId,
            S2CShowDialogue::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
