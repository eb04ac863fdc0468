/*
 * Declares a chapter identified by a UUID and carrying a name.
 */
package fr.evvirel.narrativecraft.api.narrative.chapter;

import java.util.UUID;

public interface IChapter {

    public UUID getId();

    public String getName();

}
