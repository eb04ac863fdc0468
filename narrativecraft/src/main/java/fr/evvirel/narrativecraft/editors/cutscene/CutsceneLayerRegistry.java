package fr.evvirel.narrativecraft.editors.cutscene;

import fr.evvirel.narrativecraft.editors.cutscene.layers.CutsceneLayerType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cutscene layer types by id, in registration order. A second type with a taken id replaces
 * the first.
 */
public class CutsceneLayerRegistry {

    private final Map<String, CutsceneLayerType> types = new LinkedHashMap<>();

    public void register(CutsceneLayerType type) {
        types.put(type.getId(), type);
    }

    public CutsceneLayerType get(String id) {
        return types.get(id);
    }

    public List<CutsceneLayerType> getAll() {
        return new ArrayList<>(types.values());
    }
}
