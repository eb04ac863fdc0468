/*
 * Lists the given characters by name through the paginated base screen. Clicking an item passes it
 * to onPick, and closing returns to lastScreen without picking.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.client.screens.PaginationsItemsScreen;
import fr.evvirel.narrativecraft.narrative.character.ICharacterStory;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;

// Paginated picker of story characters; the chosen one is handed to the callback.
public class CutsceneCharacterPickerScreen extends PaginationsItemsScreen<ICharacterStory> implements NarrativeCraftModalScreen {

    private final Screen lastScreen;
    private final Consumer<ICharacterStory> onPick;

    public CutsceneCharacterPickerScreen(Screen lastScreen, List<ICharacterStory> candidates, Consumer<ICharacterStory> onPick) {
        super(Translation.message("screen.cutscene_items.pick_character"), candidates);
        this.lastScreen = lastScreen;
        this.onPick = onPick;
    }

    @Override
    protected String getItemName(ICharacterStory item) {
        return item.getName();
    }

    @Override
    protected void onItemClicked(ICharacterStory item) {
        // The callback decides what happens next; this screen does not switch screens itself after
        // a pick.
        onPick.accept(item);
    }

    @Override
    protected boolean isItemClickable(ICharacterStory item) {
        // Every candidate is clickable, so any filtering has to happen in the list passed in.
        return true;
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(lastScreen);
    }
}
