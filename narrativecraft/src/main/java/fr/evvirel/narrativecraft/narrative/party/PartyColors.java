/*
 * Fixed palette of eight lobby seat colors, with validation that a requested color is in it and a
 * lookup that hands out the first unused one, falling back to white once all are taken.
 */
package fr.evvirel.narrativecraft.narrative.party;

import java.util.Collection;

// Seat colors players can pick in the party lobby.
public final class PartyColors {

    public static final int LOCKED = 0x6E6E6E;
    /**
     * Returned by firstFree when every palette entry is taken, and used for voters no longer in
     * the party.
     */
    public static final int DEFAULT = 0xFFFFFF;

    /**
     * Order sets priority: new members get the earliest entry nobody holds.
     */
    public static final int[] PALETTE = {
            0x4FC3F7,
            0xFF7043,
            0x81C784,
            0xBA68C8,
            0xFFD54F,
            0xF06292,
            0x64B5F6,
            0xA1887F
    };

    private PartyColors() {}

    public static boolean isValid(int color) {
        for (int candidate : PALETTE) {
            if (candidate == color) {
                return true;
            }
        }
        return false;
    }

    // First palette color not already taken by another player.
    public static int firstFree(Collection<Integer> taken) {
        for (int candidate : PALETTE) {
            if (!taken.contains(candidate)) {
                return candidate;
            }
        }
        return DEFAULT;
    }
}
