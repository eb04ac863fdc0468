/*
 * Carries a character's name, description and main-character flag over the network. STREAM_CODEC
 * writes name, description and then the flag, and reads them back in that order into the
 * three-argument constructor. The order of the pairs in composite must therefore match the
 * constructor's parameter order.
 */
package fr.evvirel.narrativecraft.narrative.character;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryPayload;

import io.netty.buffer.ByteBuf;

/**
 * Wire form of a character: its name and description, and whether it is a main character.
 */
public class CharacterPayload extends NarrativeEntryPayload {

    public static final StreamCodec<ByteBuf, CharacterPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, NarrativeEntryPayload::getName,
            ByteBufCodecs.STRING_UTF8, NarrativeEntryPayload::getDescription,
            ByteBufCodecs.BOOL, CharacterPayload::isMainCharacter,
            CharacterPayload::new);

    private final boolean mainCharacter;

    public CharacterPayload(String name, String description, boolean mainCharacter) {
        super(name, description);
        this.mainCharacter = mainCharacter;
    }

    public boolean isMainCharacter() {
        return mainCharacter;
    }
}
