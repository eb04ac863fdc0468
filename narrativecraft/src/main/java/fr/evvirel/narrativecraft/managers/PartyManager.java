package fr.evvirel.narrativecraft.managers;

import fr.evvirel.narrativecraft.narrative.party.NarrativeParty;

/** The server's one co-op party. */
public class PartyManager {

    private final NarrativeParty party = new NarrativeParty();

    public NarrativeParty getParty() {
        return party;
    }

    /** True while the party's story plays. */
    public boolean isStoryRunning() {
        return party.isPlaying();
    }
}
