/*
 * Builds a list of every entry in the item registry, sorted by the text of its registry id, and
 * shows it through the shared paging screen. Clicking an item hands it to onPick and then sets
 * lastScreen as the current screen.
 */
package fr.evvirel.narrativecraft.client.screens;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/**
 * Picks one registered item, sorted by id. The pick is handed to the callback and the screen
 * that opened the picker comes back.
 */
public class ItemPickerScreen extends PaginationsItemsScreen<Item> implements NarrativeCraftModalScreen {

    private final Screen lastScreen;
    private final Consumer<Item> onPick;

    public ItemPickerScreen(Screen lastScreen, Consumer<Item> onPick) {
        super(Component.m_237113_("Pick an item"), items());
        this.lastScreen = lastScreen;
        this.onPick = onPick;
    }

    /**
     * Copies the registry into a new list, so the sort never touches the registry. Items are
     * ordered by the whole id string, so the namespace compares first and then the path.
     */
    private static List<Item> items() {
        List<Item> items = new ArrayList<>();
        BuiltInRegistries.f_257033_.forEach(items::add);
        items.sort(Comparator.comparing(item -> BuiltInRegistries.f_257033_.m_7981_(item).toString()));
        return items;
    }

    @Override
    protected String getItemName(Item item) {
        // The label is the same id string that the list is sorted by, so the buttons read in
        // alphabetical order.
        return BuiltInRegistries.f_257033_.m_7981_(item).toString();
    }

    @Override
    protected void onItemClicked(Item item) {
        // The callback runs before m_7379_, so lastScreen replaces any screen the callback may
        // have set.
        onPick.accept(item);
        m_7379_();
    }

    @Override
    protected boolean isItemClickable(Item item) {
        return true;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(lastScreen);
    }
}
