/*
 * Lifecycle contract for an editor, plus returning to its origin and access to its narrative
 * environment.
 */
package fr.evvirel.narrativecraft.editors;

import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;

public interface EditorMaker {

    void init();
    void stop();
    void tick();
    void teleportToEditorOrigin();
    NarrativeEnvironment getEnvironment();

}
