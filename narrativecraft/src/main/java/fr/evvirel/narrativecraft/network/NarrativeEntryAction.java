package fr.evvirel.narrativecraft.network;

/**
 * What a {@link BiSyncNarrativeEntryPacket} does with its entry. The ordinal is on the wire.
 */
public enum NarrativeEntryAction {
    ADD,
    EDIT,
    DELETE
}
