package fr.evvirel.narrativecraft.narrative.chapter;

import fr.evvirel.narrativecraft.api.narrative.chapter.IChapter;
import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryPayload;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.scene.Scene;

import java.util.UUID;

/**
 * A numbered chapter of the story and its scenes, in play order.
 */
public class Chapter extends NarrativeEntry<NarrativeEntryPayload> implements IChapter {

    private final int index;
    private final NarrativeManager<Scene> sceneManager = new NarrativeManager<>();

    public Chapter(UUID id, String name, String description, int index) {
        super(id, name, description);
        this.index = index;
    }

    /** The chapter's number, from 1: the n of its folder and of its scenes' knots {@code chapter_<n>_<scene>}. */
    public int getIndex() {
        return index;
    }

    public NarrativeManager<Scene> getSceneManager() {
        return sceneManager;
    }

    @Override
    public String formattedName() {
        return index + ". " + name;
    }

    @Override
    public String toFileName() {
        return "chapter_" + index;
    }

    @Override
    public NarrativeEntryPayload toPayload() {
        return new NarrativeEntryPayload(name, description);
    }
}
