package fr.evvirel.narrativecraft.api.dialog;

/**
 * Text effects by name, as the dialog's effect setting names them.
 */
public interface ITextEffectRegistry {

    void register(String name, ITextEffect effect);

    ITextEffect get(String name);
}
