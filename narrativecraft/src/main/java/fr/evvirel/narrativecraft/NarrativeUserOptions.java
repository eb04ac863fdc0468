/*
 * Mutable per-player settings with public fields for text speed, auto-skip and story completion.
 */
package fr.evvirel.narrativecraft;

public class NarrativeUserOptions {

    public long TEXT_SPEED = 40;
    public boolean AUTO_SKIP = false;
    public boolean FINISHED_STORY = false;

    public NarrativeUserOptions() {

    }
}
