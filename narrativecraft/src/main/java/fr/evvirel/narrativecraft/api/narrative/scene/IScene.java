/*
 * Declares a scene with its own UUID and name, belonging to one chapter.
 */
package fr.evvirel.narrativecraft.api.narrative.scene;

import fr.evvirel.narrativecraft.api.narrative.chapter.IChapter;

import java.util.UUID;

public interface IScene {

    public UUID getId();

    public IChapter getChapter();

    public String getName();

}
