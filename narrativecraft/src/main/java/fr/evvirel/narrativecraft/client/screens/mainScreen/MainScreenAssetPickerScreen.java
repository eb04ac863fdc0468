/*
 * Shows a paged picker of image or music asset names, chosen by kind, and passes the chosen name
 * to onPick before returning to the parent screen. m_7856_ works out the panel position and adds
 * every widget for the current page. Page arrows and a failed import both go through rebuild,
 * which runs m_169413_ and then m_7856_ again, so page is the only state kept across builds.
 * m_280273_ draws the dimmed backdrop and the panel before the widgets.
 */
package fr.evvirel.narrativecraft.client.screens.mainScreen;

import fr.evvirel.narrativecraft.client.mainScreen.MainScreenAssets;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class MainScreenAssetPickerScreen extends Screen {

    private static final int PANEL_WIDTH = 260;
    private static final int PANEL_HEIGHT = 240;
    private static final int ROW_HEIGHT = 18;
    private static final int ROW_GAP = 2;
    /**
     * Seven rows fit between the list top at panelY + 26 and the arrows at panelY + 166, because
     * seven 20-pixel steps end at 26 + 6 * 20 + 18 = 164.
     */
    private static final int MAX_PER_PAGE = 7;

    public enum Kind {IMAGE, MUSIC}

    private final Screen parent;
    private final Kind kind;
    private final boolean allowNone;
    private final Consumer<String> onPick;

    /**
     * One-based. Kept across rebuilds and brought back within bounds on each build.
     */
    private int page = 1;
    private int panelX;
    private int panelY;

    public MainScreenAssetPickerScreen(Screen parent, Component title, Kind kind, boolean allowNone, Consumer<String> onPick) {
        super(title);
        this.parent = parent;
        this.kind = kind;
        this.allowNone = allowNone;
        this.onPick = onPick;
    }

    /**
     * Read from MainScreenAssets on every call, so each rebuild lists the assets as they are at
     * that moment.
     */
    private List<String> options() {
        return kind == Kind.IMAGE ? MainScreenAssets.listImages() : MainScreenAssets.listMusic();
    }

    @Override
    protected void m_7856_() {
        panelX = (this.f_96543_ - PANEL_WIDTH) / 2;
        panelY = (this.f_96544_ - PANEL_HEIGHT) / 2;

        StringWidget titleWidget = new StringWidget(this.m_96636_(), this.f_96547_);
        titleWidget.m_264152_(this.f_96543_ / 2 - titleWidget.m_5711_() / 2, panelY + 8);
        this.m_142416_(titleWidget);

        List<String> options = options();
        // The optional "none" row takes one slot on every page, so the rows never reach the arrows.
        int perPage = allowNone ? MAX_PER_PAGE - 1 : MAX_PER_PAGE;
        // Ceiling division with a floor of one page. With the none row there are 6 rows per page,
        // so 13 options give (13 + 5) / 6 = 3 pages. With no options the result is still 1, so the
        // page still builds and shows the empty message.
        int totalPages = Math.max(1, (options.size() + perPage - 1) / perPage);
        // Passed through m_14045_ with bounds 1 and totalPages, so a page kept from an earlier
        // build is brought back into range if the list got shorter.
        page = Mth.m_14045_(page, 1, totalPages);

        int rowWidth = PANEL_WIDTH - 32;
        int rowX = panelX + 16;
        int y = panelY + 26;

        if (allowNone) {
            // The none row calls pick with an empty string instead of an asset name.
            this.m_142416_(Button.m_253074_(Translation.message("screen.mainscreen_editor.none"), b -> pick(""))
                    .m_252987_(rowX, y, rowWidth, ROW_HEIGHT).m_253136_());
            y += ROW_HEIGHT + ROW_GAP;
        }

        // Without the "none" row, page 2 starts at index 7 and ends at min(14, size). The last page
        // may hold fewer rows.
        int start = (page - 1) * perPage;
        int end = Math.min(start + perPage, options.size());
        for (int i = start; i < end; i++) {
            String name = options.get(i);
            // Each lambda captures its own name, so every button passes the name it shows.
            this.m_142416_(Button.m_253074_(Component.m_237113_(name), b -> pick(name))
                    .m_252987_(rowX, y, rowWidth, ROW_HEIGHT).m_253136_());
            y += ROW_HEIGHT + ROW_GAP;
        }

        if (options.isEmpty()) {
            StringWidget empty = new StringWidget(Translation.message("screen.mainscreen_editor.no_assets"), this.f_96547_);
            // Placed 8 pixels below where the next row would have started.
            empty.m_264152_(this.f_96543_ / 2 - empty.m_5711_() / 2, y + 8);
            this.m_142416_(empty);
        }

        if (totalPages > 1) {
            // The arrows sit at panelY + 166, above the import button at +190 and cancel at +212,
            // all inside the 240-high panel.
            int navY = panelY + PANEL_HEIGHT - 74;
            if (page > 1) {
                this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
                    // The new page only shows after rebuild creates the rows again.
                    page--;
                    rebuild();
                }).m_252987_(rowX, navY, 40, ROW_HEIGHT).m_253136_());
            }
            if (page < totalPages) {
                this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
                    page++;
                    rebuild();
                }).m_252987_(rowX + rowWidth - 40, navY, 40, ROW_HEIGHT).m_253136_());
            }
        }

        this.m_142416_(Button.m_253074_(Translation.message("screen.mainscreen_editor.import"), b -> doImport())
                .m_252987_(rowX, panelY + PANEL_HEIGHT - 50, rowWidth, ROW_HEIGHT).m_253136_());
        this.m_142416_(Button.m_253074_(Translation.message("cancel"), b -> this.m_7379_())
                .m_252987_(rowX, panelY + PANEL_HEIGHT - 28, rowWidth, ROW_HEIGHT).m_253136_());
    }

    private void doImport() {
        // Picks the importer by kind, in the same way as options().
        Supplier<String> importer = kind == Kind.IMAGE ? MainScreenAssets::importImage : MainScreenAssets::importMusic;
        String imported = importer.get();
        // A non-null name is picked at once, which closes the picker. A null result keeps the
        // picker open and rebuilds it from the current list.
        if (imported != null) {
            pick(imported);
        } else {
            rebuild();
        }
    }

    private void pick(String value) {
        // The callback runs before the parent screen is shown again through m_91152_.
        onPick.accept(value);
        this.f_96541_.m_91152_(parent);
    }

    private void rebuild() {
        // Runs m_7856_ after m_169413_, which works out totalPages and the rows for the current
        // page again.
        this.m_169413_();
        this.m_7856_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop and panel are drawn first, so the widgets drawn by the superclass call
        // appear on top of them.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xC0000000);
        graphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xF01A1A1A);
        graphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + 1, 0xFF000000);
        graphics.m_280509_(panelX, panelY + PANEL_HEIGHT - 1, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF000000);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Returns to parent without calling onPick.
        this.f_96541_.m_91152_(parent);
    }
}
