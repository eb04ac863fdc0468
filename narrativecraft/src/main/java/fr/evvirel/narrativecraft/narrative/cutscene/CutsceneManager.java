/*
 * Manages Cutscene objects using the generic NarrativeManager behavior, exposed through
 * ICutsceneManager.
 */
package fr.evvirel.narrativecraft.narrative.cutscene;

import fr.evvirel.narrativecraft.api.managers.ICutsceneManager;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;

public class CutsceneManager extends NarrativeManager<Cutscene> implements ICutsceneManager {}
