/*
 * Offers every entity type in the registry, sorted by the text of its registry id, to the
 * paginated list base. Every entry is clickable and is labelled with that id. A click hands the
 * type to the callback, then switches back to the screen that opened the picker.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.character;

import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.client.screens.PaginationsItemsScreen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

/**
 * Picks one registered entity type, sorted by id. The pick is handed to the callback and the screen
 * that opened the picker comes back.
 */
public class EntityTypePickerScreen extends PaginationsItemsScreen<EntityType<?>> implements NarrativeCraftModalScreen {

    private final Screen lastScreen;
    private final Consumer<EntityType<?>> onPick;

    public EntityTypePickerScreen(Screen lastScreen, Consumer<EntityType<?>> onPick) {
        super(Component.m_237113_("Pick an entity type"), types());
        this.lastScreen = lastScreen;
        this.onPick = onPick;
    }

    private static List<EntityType<?>> types() {
        List<EntityType<?>> types = new ArrayList<>();
        BuiltInRegistries.f_256780_.forEach(types::add);
        // Sorted as plain strings, so namespace and path compare as one text: "minecraft:allay"
        // comes before "minecraft:zombie".
        types.sort(Comparator.comparing(type -> BuiltInRegistries.f_256780_.m_7981_(type).toString()));
        return types;
    }

    @Override
    protected String getItemName(EntityType<?> item) {
        return BuiltInRegistries.f_256780_.m_7981_(item).toString();
    }

    @Override
    protected void onItemClicked(EntityType<?> item) {
        // The callback runs first, then close switches to lastScreen, so any screen the callback
        // opens is replaced straight away.
        onPick.accept(item);
        m_7379_();
    }

    @Override
    protected boolean isItemClickable(EntityType<?> item) {
        return true;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(lastScreen);
    }
}
