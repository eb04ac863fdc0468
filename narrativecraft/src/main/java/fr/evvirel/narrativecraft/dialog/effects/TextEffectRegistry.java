/*
 * Maps effect names to ITextEffect instances in a HashMap. Registering a taken name replaces the
 * earlier effect. getNames returns the map's live key view, in no set order.
 */
package fr.evvirel.narrativecraft.dialog.effects;

import fr.evvirel.narrativecraft.api.dialog.ITextEffect;
import fr.evvirel.narrativecraft.api.dialog.ITextEffectRegistry;

import java.util.HashMap;
import java.util.Map;

public class TextEffectRegistry implements ITextEffectRegistry {

    private final Map<String, ITextEffect> effects = new HashMap<>();

    @Override
    public void register(String name, ITextEffect effect) {
        effects.put(name, effect);
    }

    /** Null for an unknown name, such as "none". */
    @Override
    public ITextEffect get(String name) {
        return effects.get(name);
    }

    public java.util.Set<String> getNames() {
        return effects.keySet();
    }
}
