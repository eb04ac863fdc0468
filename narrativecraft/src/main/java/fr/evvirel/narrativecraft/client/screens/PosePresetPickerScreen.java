/*
 * Offers every PosePreset constant, in declaration order, through the shared paging screen. Each
 * preset is labelled by its translated name, and clicking one hands it to onPick and then returns
 * to lastScreen.
 */
package fr.evvirel.narrativecraft.client.screens;

import fr.evvirel.narrativecraft.narrative.cutscene.animation.PosePreset;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;

/**
 * Picks one of the built-in pose presets. The pick is handed to the callback and the screen that
 * opened the picker comes back.
 */
public class PosePresetPickerScreen extends PaginationsItemsScreen<PosePreset> implements NarrativeCraftModalScreen {

    private final Screen lastScreen;
    private final Consumer<PosePreset> onPick;

    public PosePresetPickerScreen(Screen lastScreen, Consumer<PosePreset> onPick) {
        super(Translation.message("screen.pose_preset.title"), List.of(PosePreset.values()));
        this.lastScreen = lastScreen;
        this.onPick = onPick;
    }

    @Override
    protected String getItemName(PosePreset item) {
        // The translation is turned into plain text because the paging screen builds its labels
        // from strings.
        return Translation.message(item.getTranslationKey()).getString();
    }

    @Override
    protected void onItemClicked(PosePreset item) {
        // The callback runs first; m_7379_ then puts lastScreen back, replacing any screen the
        // callback may have opened.
        onPick.accept(item);
        m_7379_();
    }

    @Override
    protected boolean isItemClickable(PosePreset item) {
        return true;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(lastScreen);
    }
}
