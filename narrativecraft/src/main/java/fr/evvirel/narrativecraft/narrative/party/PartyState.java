package fr.evvirel.narrativecraft.narrative.party;

/**
 * The narrative party lifecycle.
 *
 * <p>{@code IDLE → LOBBY → PLAYING → IDLE}.
 */
public enum PartyState {
    /**
     * The only state from which openLobby will open a lobby.
     */
    IDLE,
    LOBBY,
    PLAYING
}
