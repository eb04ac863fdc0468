/*
 * A provider pushes named dialog presets into the consumer it is handed.
 */
package fr.evvirel.narrativecraft.api.dialog;

public interface IDialogPresetProvider {

    void providePresets(IDialogPresetConsumer consumer);

    interface IDialogPresetConsumer {
        void registerPreset(String name, Object preset);
    }
}
