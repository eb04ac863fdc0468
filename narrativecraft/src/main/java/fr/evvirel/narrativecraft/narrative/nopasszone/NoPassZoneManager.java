/*
 * Stores a scene's zone groups through the generic narrative manager.
 */
package fr.evvirel.narrativecraft.narrative.nopasszone;

import fr.evvirel.narrativecraft.narrative.NarrativeManager;

public class NoPassZoneManager extends NarrativeManager<NoPassZoneGroup> {
}
