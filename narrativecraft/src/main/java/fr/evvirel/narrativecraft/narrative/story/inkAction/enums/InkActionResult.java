/*
 * Three-valued outcome type with no fields or methods, so callers compare constants directly.
 */
package fr.evvirel.narrativecraft.narrative.story.inkAction.enums;

public enum InkActionResult {
    PASS,
    BLOCK,
    ERROR,
}
