/*
 * Shows a list one page at a time. Each widget build lays out the current page's slice of items as
 * buttons, with previous, next and Back buttons below, and turnPage moves the page and rebuilds.
 * The page index is the only state kept between builds, and the list is kept as handed in.
 * Subclasses supply each item's label, what a click does, whether its button is active, and where
 * m_7379_ leads.
 */
package fr.evvirel.narrativecraft.client.screens;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A list of items shown a page at a time, one button per item, with buttons to turn the pages.
 * Subclasses name the items and say what a click does.
 */
public abstract class PaginationsItemsScreen<T> extends Screen {

    protected static final int BUTTON_WIDTH = 200;
    protected static final int BUTTON_HEIGHT = 20;
    protected static final int ROW_GAP = 4;

    protected final List<T> items;
    protected int page;

    protected PaginationsItemsScreen(Component title, List<T> items) {
        super(title);
        this.items = items;
    }

    protected abstract String getItemName(T item);

    protected abstract void onItemClicked(T item);

    protected abstract boolean isItemClickable(T item);

    /** As many rows as fit between the title and the page buttons, at least one. */
    protected int getItemsPerPage() {
        // A screen 260 high gives (260 - 80) / 24 = 7 rows. A screen 90 high gives 10 / 24 = 0,
        // which is raised to 1.
        return Math.max(1, (f_96544_ - 80) / (BUTTON_HEIGHT + ROW_GAP));
    }

    public int getPageCount() {
        // Ceiling division: 15 items at 7 per page gives (15 + 6) / 7 = 3 pages. An empty list
        // still counts as one page, so the page index stays 0.
        return Math.max(1, (items.size() + getItemsPerPage() - 1) / getItemsPerPage());
    }

    public int getPage() {
        return page;
    }

    @Override
    protected void m_7856_() {
        // A resize can leave fewer pages than before.
        page = Math.min(page, getPageCount() - 1);
        int perPage = getItemsPerPage();
        int x = f_96543_ / 2 - BUTTON_WIDTH / 2;
        int y = 30;
        // With 15 items at 7 per page, page 2 covers index 14 only: the end is clamped to the list
        // size, so the last page can be short.
        int end = Math.min(items.size(), (page + 1) * perPage);
        for (int i = page * perPage; i < end; i++) {
            T item = items.get(i);
            Button button = Button.m_253074_(Component.m_237113_(getItemName(item)), b -> onItemClicked(item))
                    .m_252987_(x, y, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_();
            // An item that isn't clickable still gets a button that keeps its slot, but the button
            // is inactive.
            button.f_93623_ = isItemClickable(item);
            m_142416_(button);
            y += BUTTON_HEIGHT + ROW_GAP;
        }
        int bottom = f_96544_ - 30;
        Button previous = Button.m_253074_(Component.m_237113_("<"), b -> turnPage(-1))
                .m_252987_(x, bottom, 20, BUTTON_HEIGHT).m_253136_();
        // Both arrows are always added, inactive at the first or last page, so the layout of the
        // bottom row never shifts.
        previous.f_93623_ = page > 0;
        m_142416_(previous);
        Button next = Button.m_253074_(Component.m_237113_(">"), b -> turnPage(1))
                .m_252987_(x + BUTTON_WIDTH - 20, bottom, 20, BUTTON_HEIGHT).m_253136_();
        next.f_93623_ = page < getPageCount() - 1;
        m_142416_(next);
        // Back sits between the arrows. A 20-wide arrow and a 4-pixel gap on each side leave
        // BUTTON_WIDTH - 48 for it.
        m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_())
                .m_252987_(x + 24, bottom, BUTTON_WIDTH - 48, BUTTON_HEIGHT).m_253136_());
    }

    private void turnPage(int delta) {
        // Clamped to the valid range before the rebuild, so an inactive arrow can't move the page
        // out of bounds.
        page = Math.max(0, Math.min(getPageCount() - 1, page + delta));
        m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 12, 0xFFFFFF);
        // The page is shown counting from 1, for example "2 / 3".
        graphics.m_280137_(f_96547_, (page + 1) + " / " + getPageCount(), f_96543_ / 2, f_96544_ - 44, 0xAAAAAA);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
