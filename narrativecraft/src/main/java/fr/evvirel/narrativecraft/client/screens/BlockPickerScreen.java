/*
 * Lists every block in the block registry, sorted by the text of its id, and shows each by that
 * id. Every entry is clickable. A click hands the block to the callback and then returns to the
 * screen that opened the picker. Closing the picker returns there too.
 */
package fr.evvirel.narrativecraft.client.screens;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;

/**
 * Picks one registered block, sorted by id. The pick is handed to the callback and the screen
 * that opened the picker comes back.
 */
public class BlockPickerScreen extends PaginationsItemsScreen<Block> implements NarrativeCraftModalScreen {

    private final Screen lastScreen;
    private final Consumer<Block> onPick;

    public BlockPickerScreen(Screen lastScreen, Consumer<Block> onPick) {
        super(Component.m_237113_("Pick a block"), blocks());
        this.lastScreen = lastScreen;
        this.onPick = onPick;
    }

    /**
     * Built once when the screen is constructed. Ids are compared as whole "namespace:path"
     * strings, so blocks group by namespace first.
     */
    private static List<Block> blocks() {
        List<Block> blocks = new ArrayList<>();
        BuiltInRegistries.f_256975_.forEach(blocks::add);
        blocks.sort(Comparator.comparing(block -> BuiltInRegistries.f_256975_.m_7981_(block).toString()));
        return blocks;
    }

    @Override
    protected String getItemName(Block item) {
        return BuiltInRegistries.f_256975_.m_7981_(item).toString();
    }

    @Override
    protected void onItemClicked(Block item) {
        onPick.accept(item);
        // Runs after the callback, so a screen the callback opens is replaced by lastScreen.
        m_7379_();
    }

    @Override
    protected boolean isItemClickable(Block item) {
        return true;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(lastScreen);
    }
}
