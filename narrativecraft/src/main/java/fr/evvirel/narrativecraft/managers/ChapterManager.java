package fr.evvirel.narrativecraft.managers;

import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.chapter.Chapter;

/**
 * The story's chapters, in play order.
 */
public class ChapterManager extends NarrativeManager<Chapter> {
}
