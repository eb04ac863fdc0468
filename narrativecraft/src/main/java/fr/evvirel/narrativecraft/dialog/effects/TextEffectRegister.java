/*
 * Binds effect names to effect instances in a supplied registry and keeps a separate list of the
 * names offered for selection.
 */
package fr.evvirel.narrativecraft.dialog.effects;

import fr.evvirel.narrativecraft.api.dialog.ITextEffectRegistry;

public class TextEffectRegister {

    /**
     * Names of all selectable dialog effects. "none" means no per-character effect.
     */
    public static final String[] SELECTABLE = {
            "none",
            "wave",
            "shake",
            "bounce",
            "wobble",
            "swing",
            "float",
            "jitter",
            "circular",
            "drift",
            "tremor",
            "nod",
            "spiral"
    };

    /**
     * Creates one instance per name and registers it under that key; the ExtraTextEffects
     * instances have no fields, so they carry no per-dialog state.
     */
    public static void register(ITextEffectRegistry registry) {
        registry.register("wave", new WaveTextEffect());
        registry.register("shake", new ShakeTextEffect());
        // "wait" is registered but absent from SELECTABLE, while "none" in SELECTABLE has no
        // registration here, so the two name sets differ in both directions.
        registry.register("wait", new WaitTextEffect());
        registry.register("bounce", new ExtraTextEffects.Bounce());
        registry.register("wobble", new ExtraTextEffects.Wobble());
        registry.register("swing", new ExtraTextEffects.Swing());
        // The key "float" maps to the Floaty class.
        registry.register("float", new ExtraTextEffects.Floaty());
        registry.register("jitter", new ExtraTextEffects.Jitter());
        registry.register("circular", new ExtraTextEffects.Circular());
        registry.register("drift", new ExtraTextEffects.Drift());
        registry.register("tremor", new ExtraTextEffects.Tremor());
        registry.register("nod", new ExtraTextEffects.Nod());
        registry.register("spiral", new ExtraTextEffects.Spiral());
    }
}
