package fr.evvirel.narrativecraft.narrative.party;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * State for one open vote. Holds the tally and the tick countdown. Resolving picks the most-chosen
 * option, with a random tie-break when several choices are tied for first place.
 */
public class VoteSession {

    private static final Random RANDOM = new Random();

    private final List<String> choices;
    /**
     * One entry per voter; voting again replaces the earlier choice.
     */
    private final Map<UUID, Integer> votes = new LinkedHashMap<>();
    private final int totalTicks;
    private final List<UUID> eligible;

    private int ticksLeft;
    private boolean resolved;
    private int winningIndex = -1;

    /** @param eligible the only players allowed to vote */
    public VoteSession(List<String> choices, List<UUID> eligible, int totalTicks) {
        this.choices = List.copyOf(choices);
        // Mutable copy so removeVoter can shrink it without touching the caller's list.
        this.eligible = new ArrayList<>(eligible);
        // Clamped to at least 1, so a zero or negative duration expires on the first tick.
        this.totalTicks = Math.max(1, totalTicks);
        this.ticksLeft = this.totalTicks;
    }

    /**
     * Record (or change) {@code playerId}'s vote. A vote may only be cast or changed while the
     * session is still open — once it is resolved every vote is locked, so no further vote can
     * change the leading choice. Returns true when the vote was cast and every eligible player has
     * now voted (so the caller can resolve the tally early instead of waiting out the timer).
     */
    public boolean vote(UUID playerId, int choiceIndex) {
        if (resolved) {
            // voting is locked once the outcome is decided
            return false;
        }
        if (choiceIndex < 0 || choiceIndex >= choices.size()) {
            return false;
        }
        if (!eligible.contains(playerId)) {
            // only eligible players may vote
            return false;
        }
        votes.put(playerId, choiceIndex);
        // true when every eligible player has voted
        return votes.keySet().containsAll(eligible);
    }

    /** Remove a voter, e.g. someone who left the story mid-vote. */
    public void removeVoter(UUID playerId) {
        // Does not report whether the remaining voters have all voted; only vote() returns that.
        eligible.remove(playerId);
        votes.remove(playerId);
    }

    /** Advance one tick; returns true when the timer has expired. */
    public boolean tick() {
        if (resolved) {
            return false;
        }
        // Can go below zero if ticking continues after expiry; getTicksLeft clamps it to 0. With
        // totalTicks 3, the third tick returns true.
        ticksLeft--;
        return ticksLeft <= 0;
    }

    /**
     * Pick the winning choice: most votes wins, random among ties. The first call decides;
     * afterwards it returns the stored result.
     */
    public int resolve() {
        if (resolved) {
            return winningIndex;
        }
        resolved = true;
        int[] counts = counts();
        // Starts below any count, so with no votes every choice ties at 0 and one is picked at
        // random.
        int best = -1;
        for (int count : counts) {
            if (count > best) best = count;
        }
        List<Integer> tied = new ArrayList<>();
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] == best) tied.add(i);
        }
        // counts [2, 2, 1] gives tied [0, 1], each with equal chance. Choices must be non-empty,
        // or nextInt(0) throws.
        winningIndex = tied.get(RANDOM.nextInt(tied.size()));
        return winningIndex;
    }

    public int[] counts() {
        int[] out = new int[choices.size()];
        for (int index : votes.values()) {
            if (index >= 0 && index < out.length) out[index]++;
        }
        return out;
    }

    public Map<UUID, Integer> getVotes() {
        // Copy, so callers cannot change the tally.
        return new HashMap<>(votes);
    }

    public List<String> getChoices() {
        return choices;
    }

    public List<UUID> getEligible() {
        return List.copyOf(eligible);
    }

    public int getTicksLeft() {
        return Math.max(0, ticksLeft);
    }

    public int getTotalTicks() {
        return totalTicks;
    }

    public boolean isResolved() {
        return resolved;
    }

    /** True when there is at least one eligible voter. */
    public boolean hasEligibleVoters() {
        return !eligible.isEmpty();
    }
}
