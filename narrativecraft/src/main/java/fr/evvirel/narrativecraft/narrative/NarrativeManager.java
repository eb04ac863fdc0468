package fr.evvirel.narrativecraft.narrative;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The entries of one kind, in the order they were added.
 */
public class NarrativeManager<T extends NarrativeEntry<?>> {

    protected final List<T> entries = new ArrayList<>();

    public List<T> getList() {
        return entries;
    }

    public T get(int index) {
        return entries.get(index);
    }

    public T getById(UUID id) {
        for (T entry : entries) {
            if (entry.getId().equals(id)) return entry;
        }
        return null;
    }

    /** The first entry with that name, ignoring case, or null. */
    public T getByName(String name) {
        for (T entry : entries) {
            if (entry.getName().equalsIgnoreCase(name)) return entry;
        }
        return null;
    }

    /** The entry whose name gives the same file name as that name ("Big Gate", "big_gate", "BIG GATE"), or null. */
    public T getByFileName(String name) {
        String fileName = NarrativeEntry.fileName(name);
        for (T entry : entries) {
            if (NarrativeEntry.fileName(entry.getName()).equals(fileName)) return entry;
        }
        return null;
    }

    public void add(T entry) {
        entries.add(entry);
    }

    public void remove(T entry) {
        entries.remove(entry);
    }
}
