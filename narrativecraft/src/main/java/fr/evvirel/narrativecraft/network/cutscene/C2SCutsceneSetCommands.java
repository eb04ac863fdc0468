/*
 * Ships a cutscene's command actions as a single JSON string, keyed by chapter, scene and cutscene
 * UUIDs. Nothing here parses or checks the text; STREAM_CODEC moves it unchanged next to the ids,
 * and type() returns TYPE.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record C2SCutsceneSetCommands(
        UUID chapterId,
        UUID sceneId,
        UUID cutsceneId,
        String commandActionsJson
) implements CustomPacketPayload {

    public static final Type<C2SCutsceneSetCommands> TYPE =
            new Type<>(
                    new ResourceLocation("narrativecraft", "cutscene_set_commands")
            );

    /**
     * Components travel as chapterId, sceneId, cutsceneId, commandActionsJson; because all three
     * ids share one codec type, reordering their pairs still compiles yet delivers ids in the
     * wrong slots.
     */
    public static final StreamCodec<ByteBuf, C2SCutsceneSetCommands> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetCommands::chapterId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetCommands::sceneId,
                    ByteBufCodecs.UUID,
                    C2SCutsceneSetCommands::cutsceneId,
                    ByteBufCodecs.STRING_UTF8,
                    C2SCutsceneSetCommands::commandActionsJson,
                    C2SCutsceneSetCommands::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
