package fr.evvirel.narrativecraft.narrative.scene;

import fr.evvirel.narrativecraft.api.narrative.scene.IScene;
import fr.evvirel.narrativecraft.files.NarrativeCraftFileRegistry;
import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryPayload;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.chapter.Chapter;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneGroup;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * A scene of a chapter: the ink knot {@code chapter_<n>_<scene>} and the entries played in it (cutscenes,
 * subscenes, animations, camera angles, interactions, no pass zone groups), one manager per kind.
 */
public class Scene extends NarrativeEntry<NarrativeEntryPayload> implements IScene {

    private final Chapter chapter;
    private final Map<Class<?>, NarrativeManager<?>> managers = new LinkedHashMap<>();

    public Scene(UUID id, String name, String description, Chapter chapter) {
        super(id, name, description);
        this.chapter = chapter;
    }

    @Override
    public Chapter getChapter() {
        return chapter;
    }

    /**
     * The scene's entries of one kind. The manager is made the first time: the kind's own when the file registry
     * knows the kind, else by {@code factory}.
     */
    @SuppressWarnings("unchecked")
    public <T extends NarrativeEntry<?>, M extends NarrativeManager<T>> M getManager(Class<T> type, Supplier<M> factory) {
        return (M) managers.computeIfAbsent(type, t -> NarrativeCraftFileRegistry.getInstance().newManager(type, factory));
    }

    public NoPassZoneManager getNoPassZoneManager() {
        return getManager(NoPassZoneGroup.class, NoPassZoneManager::new);
    }

    /** The scene's folder and ink file name, and the scene part of its knot: "My Scene" gives "my_scene". */
    @Override
    public String toFileName() {
        return name.trim().replace(" ", "_").toLowerCase();
    }

    @Override
    public NarrativeEntryPayload toPayload() {
        return new NarrativeEntryPayload(name, description);
    }
}
