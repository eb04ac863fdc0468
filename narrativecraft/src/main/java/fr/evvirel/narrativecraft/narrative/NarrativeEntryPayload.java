package fr.evvirel.narrativecraft.narrative;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;
import fr.evvirel.narrativecraft.narrative.animation.AnimationPayload;
import fr.evvirel.narrativecraft.narrative.character.CharacterPayload;
import fr.evvirel.narrativecraft.narrative.cutscene.CutscenePayload;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZonePayload;
import fr.evvirel.narrativecraft.narrative.subscene.SubscenePayload;

import io.netty.buffer.ByteBuf;

/**
 * Wire form of a narrative entry: its name and description; subclasses add the ids of its parents.
 */
public class NarrativeEntryPayload {

    private static final StreamCodec<ByteBuf, NarrativeEntryPayload> BASE_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, NarrativeEntryPayload::getName,
            ByteBufCodecs.STRING_UTF8, NarrativeEntryPayload::getDescription,
            NarrativeEntryPayload::new);

    /**
     * Any payload: a kind byte (0 plain, 1 subscene, 2 cutscene, 3 no pass zone group, 4 new entry, 5 character,
     * 6 animation), then that kind's fields.
     * The kind codecs are looked up on use, so the subclasses' own codecs are set by then.
     */
    public static final StreamCodec<ByteBuf, NarrativeEntryPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                int kind = payload instanceof SubscenePayload ? 1 : payload instanceof CutscenePayload ? 2
                        : payload instanceof NoPassZonePayload ? 3 : payload instanceof NewEntryPayload ? 4
                        : payload instanceof CharacterPayload ? 5 : payload instanceof AnimationPayload ? 6 : 0;
                buf.writeByte(kind);
                codec(kind).encode(buf, payload);
            },
            buf -> codec(buf.readByte()).decode(buf));

    @SuppressWarnings("unchecked")
    private static StreamCodec<ByteBuf, NarrativeEntryPayload> codec(int kind) {
        return (StreamCodec<ByteBuf, NarrativeEntryPayload>) (StreamCodec<ByteBuf, ?>) switch (kind) {
            case 0 -> BASE_CODEC;
            case 1 -> SubscenePayload.STREAM_CODEC;
            case 2 -> CutscenePayload.STREAM_CODEC;
            case 3 -> NoPassZonePayload.STREAM_CODEC;
            case 4 -> NewEntryPayload.STREAM_CODEC;
            case 5 -> CharacterPayload.STREAM_CODEC;
            case 6 -> AnimationPayload.STREAM_CODEC;
            default -> throw new IllegalArgumentException("Unknown narrative entry payload kind " + kind);
        };
    }

    private final String name;
    private final String description;

    public NarrativeEntryPayload(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
