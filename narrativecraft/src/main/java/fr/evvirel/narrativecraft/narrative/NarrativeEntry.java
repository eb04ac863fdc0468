package fr.evvirel.narrativecraft.narrative;

import java.util.UUID;

/**
 * A piece of the story (chapter, scene, character, cutscene, ...): an id, a name and a description,
 * stored as a file and sent to clients as its payload.
 */
public abstract class NarrativeEntry<P extends NarrativeEntryPayload> {

    protected final UUID id;
    protected String name;
    protected String description;

    protected NarrativeEntry(UUID id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    protected NarrativeEntry(String name, String description) {
        this(UUID.randomUUID(), name, description);
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The name shown in lists and breadcrumbs. */
    public String formattedName() {
        return name;
    }

    /** The entry's file name inside its folder: "My Scene" gives "my_scene.json". */
    public String toFileName() {
        return fileName(name);
    }

    /** The file name that an entry of that name gets. */
    public static String fileName(String name) {
        return name.replace(" ", "_").toLowerCase() + ".json";
    }

    public abstract P toPayload();
}
