/*
 * Binds the generic NarrativeManager to Subscene entries under ISubsceneManager, adding no
 * members.
 */
package fr.evvirel.narrativecraft.narrative.subscene;

import fr.evvirel.narrativecraft.api.managers.ISubsceneManager;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;

public class SubsceneManager extends NarrativeManager<Subscene> implements ISubsceneManager {}
