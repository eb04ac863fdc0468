package fr.evvirel.narrativecraft.narrative.interaction;

import java.util.List;

/**
 * The icons that ship with the mod, at {@code textures/interaction/presets/<name>.png}.
 */
public class InteractionIconPresets {

    public static final List<String> NAMES = List.of("talk", "look", "take", "use", "door");

    /** The id an icon stores for a preset. */
    public static String id(String name) {
        return name;
    }
}
