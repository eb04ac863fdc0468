package fr.evvirel.narrativecraft.api.recording.action;

/**
 * What executing an action did: OK when it was applied, IGNORED when the playback entity is not of
 * a kind the action applies to.
 */
public enum ActionResult {
    OK,
    IGNORED
}
