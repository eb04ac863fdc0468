package fr.evvirel.narrativecraft.client.screens;

/**
 * Marks a screen that opens over a running editor as a modal dialog: it edits one part of what
 * the editor shows and, when closed, hands back to the screen that opened it.
 */
public interface NarrativeCraftModalScreen {
}
