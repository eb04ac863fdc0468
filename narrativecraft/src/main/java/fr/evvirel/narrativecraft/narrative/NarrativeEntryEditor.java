package fr.evvirel.narrativecraft.narrative;

import java.util.UUID;

/**
 * Server-side add, edit and delete of one kind of entry, asked for by a player through its payload.
 */
public interface NarrativeEntryEditor<P extends NarrativeEntryPayload, T extends NarrativeEntry<?>> {

    /** The existing entry the id and payload point at, or null. */
    T resolve(UUID id, P payload);

    void add(UUID id, P payload, UUID playerOrigin);

    void edit(UUID id, P payload, UUID playerOrigin);

    void delete(UUID id, P payload, UUID playerOrigin);
}
