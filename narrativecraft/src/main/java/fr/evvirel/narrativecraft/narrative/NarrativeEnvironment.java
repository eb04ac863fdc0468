package fr.evvirel.narrativecraft.narrative;

/**
 * Where an editor runs: DEVELOPMENT while an author edits, PRODUCTION while the story plays.
 */
public enum NarrativeEnvironment {
    DEVELOPMENT,
    PRODUCTION
}
