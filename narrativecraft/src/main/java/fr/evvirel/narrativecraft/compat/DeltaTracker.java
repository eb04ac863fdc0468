package fr.evvirel.narrativecraft.compat;

/**
 * Minimal stand-in for the game's delta tracker, holding a fixed partial tick
 * and a fixed tick delta.
 */
public class DeltaTracker {

    private final float partialTick;
    private final float deltaTicks;

    public DeltaTracker(float partialTick, float deltaTicks) {
        this.partialTick = partialTick;
        this.deltaTicks = deltaTicks;
    }

    /**
     * The flag is ignored, so the same fixed partial tick comes back either way.
     */
    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return partialTick;
    }

    public float getGameTimeDeltaTicks() {
        return deltaTicks;
    }

    /**
     * Always the same value as getGameTimeDeltaTicks.
     */
    public float getRealtimeDeltaTicks() {
        return deltaTicks;
    }
}
