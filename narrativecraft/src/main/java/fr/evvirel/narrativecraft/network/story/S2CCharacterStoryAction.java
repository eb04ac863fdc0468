/*
 * Reports a story character being added or removed, as the character's UUID plus an Action.
 * STREAM_CODEC writes the UUID, then the action's ordinal.
 */
package fr.evvirel.narrativecraft.network.story;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** Tells the client that a story character entered (ADD) or left (REMOVE) the world. */
public record S2CCharacterStoryAction(UUID characterId, Action action) implements CustomPacketPayload {

    /**
     * Actions travel by ordinal (ADD is 0, REMOVE is 1), so reordering or inserting constants
     * changes what each number means on the wire.
     */
    public enum Action {
        ADD, REMOVE
    }

    public static final Type<S2CCharacterStoryAction> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "character_story_action"));

    /**
     * A received ordinal outside 0..1 makes values()[i] throw ArrayIndexOutOfBoundsException while
     * decoding.
     */
    public static final StreamCodec<ByteBuf, S2CCharacterStoryAction> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.UUID, S2CCharacterStoryAction::characterId,
            ByteBufCodecs.idMapper(i -> Action.values()[i], Enum::ordinal), S2CCharacterStoryAction::action,
            S2CCharacterStoryAction::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
