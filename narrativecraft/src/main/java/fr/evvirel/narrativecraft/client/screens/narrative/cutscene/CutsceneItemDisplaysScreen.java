/*
 * Builds a modal panel listing the cutscene's item displays, sorted by start tick and shown six
 * per page. Each row has a disabled label button, an end-tick button, an "A" button that opens
 * CutsceneBlockTransformScreen, and a delete button. Setting an end, deleting and turning the page
 * all mutate data and then call rebuild, which runs the build method again from scratch, so `page`
 * is the only screen state carried between builds. Adding goes through ItemPickerScreen, whose
 * callback creates a display at the player's position using the tick captured when Add was
 * clicked.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.screens.ItemPickerScreen;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneItemDisplay;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * "Items" sub-screen of the cutscene editor: a paged list of item displays; each row shows its item, its
 * set-end button, the "A" animate button and a delete. "Add" opens {@link ItemPickerScreen} to choose
 * the item, placed one block above the player's position.
 */
public class CutsceneItemDisplaysScreen extends Screen implements NarrativeCraftModalScreen {

    /**
     * One row takes 21 pixels (18 high plus a 3 gap), so a full page of six rows spans 126 pixels
     * of the 230-high panel.
     */
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 230;
    private static final int PADDING = 16;
    private static final int ROW_HEIGHT = 18;
    private static final int ROW_GAP = 3;

    /**
     * Wide enough for the ">" prefix plus either the end tick number or the end_until text.
     */
    private static final int END_WIDTH = 44;
    private static final int ACTION_WIDTH = 18;
    /**
     * Controls both how many rows a page holds and how far down the page arrows sit.
     */
    private static final int MAX_PER_PAGE = 6;

    private final ClientCutsceneMakerEditorMaker editor;
    /**
     * One-based page number that survives rebuilds; the build method clamps it each time before
     * using it.
     */
    private int page = 1;
    /**
     * Recomputed on every build and read by the background drawing, so the panel follows the
     * widgets when the window is resized.
     */
    private int panelX, panelY;

    public CutsceneItemDisplaysScreen(ClientCutsceneMakerEditorMaker editor) {
        super(Translation.message("screen.cutscene_item_displays.title"));
        this.editor = editor;
    }

    @Override
    protected void m_7856_() {
        // Centers the panel; with a 480-wide screen, panelX is (480 - 360) / 2 = 60.
        panelX = (this.f_96543_ - PANEL_WIDTH) / 2;
        panelY = (this.f_96544_ - PANEL_HEIGHT) / 2;

        StringWidget titleWidget =
                new StringWidget(this.m_96636_(), this.f_96547_);
        titleWidget.m_264152_(this.f_96543_ / 2 - titleWidget.m_5711_() / 2, panelY + 10);
        this.m_142416_(titleWidget);

        // The rows read from this sorted copy, so start and end below index the copy rather than
        // the cutscene's own list.
        List<CutsceneItemDisplay> displays = sorted();
        // Same ceiling division as the entity list: at least one page, 7 displays give 2.
        int totalPages = Math.max(1, (displays.size() + MAX_PER_PAGE - 1) / MAX_PER_PAGE);
        // Pulls page back into range when a delete empties the last page.
        page = Mth.m_14045_(page, 1, totalPages);
        // With 7 displays on page 2, start is 6 and end is min(12, 7) = 7, which gives one row.
        int start = (page - 1) * MAX_PER_PAGE;
        int end = Math.min(start + MAX_PER_PAGE, displays.size());

        int rowX = panelX + PADDING;
        // 360 - 32 - 44 - 3 - 2 * 21 = 239; name, end, "A" and delete with their gaps fill exactly
        // 328 = PANEL_WIDTH - 2 * PADDING.
        int nameWidth = PANEL_WIDTH - 2 * PADDING - END_WIDTH - 3 - 2 * (ACTION_WIDTH + 3);
        int listStartY = panelY + 30;
        int y = listStartY;
        for (int i = start; i < end; i++) {
            // The copied list holds the same display objects as the cutscene, so setting the end
            // tick here changes the stored display.
            CutsceneItemDisplay display = displays.get(i);
            // Only a label; clicking does nothing.
            Button nameButton = Button.m_253074_(
                            Component.m_237113_(shortId(display.getItemId()) + "  @" + display.getStartTick()),
                            b -> { })
                    .m_252987_(rowX, y, nameWidth, ROW_HEIGHT)
                    .m_253136_();
            nameButton.f_93623_ = false;
            this.m_142416_(nameButton);

            // Sets the end to the current frame and pushes the extra tracks before rebuilding.
            this.m_142416_(Button.m_253074_(endLabel(display), b -> {
                        display.setEndTick(editor.getCurrentFrameTick());
                        editor.pushExtraTracks();
                        rebuild();
                    })
                    .m_257505_(Tooltip.m_257550_(Translation.message("screen.cutscene_blocks.set_end")))
                    .m_252987_(rowX + nameWidth + 3, y, END_WIDTH, ROW_HEIGHT)
                    .m_253136_());
            // Sits at rowX + 239 + 44 + 6 = rowX + 289. The callback pushes the extra tracks after
            // an animation edit, and this screen is passed so it can be returned to.
            this.m_142416_(Button.m_253074_(Component.m_237113_("A"), b ->
                                    this.f_96541_.m_91152_(new CutsceneBlockTransformScreen(
                                            editor, display, editor::pushExtraTracks, this)))
                    .m_257505_(Tooltip.m_257550_(Translation.message("screen.cutscene_blocks.animate")))
                    .m_252987_(rowX + nameWidth + END_WIDTH + 6, y, ACTION_WIDTH, ROW_HEIGHT)
                    .m_253136_());
            // At rowX + 239 + 44 + 18 + 9 = rowX + 310, ending at rowX + 328, the right edge of
            // the row area.
            this.m_142416_(Button.m_253074_(Component.m_237113_("✖"), b -> {
                        // After removal, rebuild recounts the pages and clamps page, so deleting
                        // the only row on the last page moves back one page.
                        editor.removeItemDisplay(display);
                        rebuild();
                    })
                    .m_252987_(rowX + nameWidth + END_WIDTH + ACTION_WIDTH + 9, y, ACTION_WIDTH, ROW_HEIGHT)
                    .m_253136_());
            y += ROW_HEIGHT + ROW_GAP;
        }
        // Sits 30 below where the first row would start; it is added only when the cutscene has no
        // displays at all.
        if (displays.isEmpty()) {
            StringWidget empty = new StringWidget(
                    Translation.message("screen.cutscene_item_displays.empty"), this.f_96547_);
            empty.m_264152_(this.f_96543_ / 2 - empty.m_5711_() / 2, listStartY + 30);
            this.m_142416_(empty);
        }

        if (totalPages > 1) {
            // Fixed at a full page below the list start (panelY + 156), whatever the row count on
            // this page.
            int navY = listStartY + MAX_PER_PAGE * (ROW_HEIGHT + ROW_GAP);
            // The "<" button appears only from page 2 onward, and ">" appears only before the last
            // page.
            if (page > 1) {
                this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
                            page--;
                            rebuild();
                        })
                        .m_252987_(this.f_96543_ / 2 - 46, navY, 18, 16)
                        .m_253136_());
            }
            StringWidget pageWidget =
                    new StringWidget(Component.m_237113_(page + "/" + totalPages), this.f_96547_);
            // The counter sits between the arrow slots at center - 46 and center + 28.
            pageWidget.m_264152_(this.f_96543_ / 2 - 10, navY + 4);
            this.m_142416_(pageWidget);
            if (page < totalPages) {
                this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
                            page++;
                            rebuild();
                        })
                        .m_252987_(this.f_96543_ / 2 + 28, navY, 18, 16)
                        .m_253136_());
            }
        }

        // 328 wide, so the Add and Close buttons line up with the row area.
        int buttonWidth = PANEL_WIDTH - 2 * PADDING;
        // The tick in this label is read when the screen is built.
        this.m_142416_(Button.m_253074_(
                        Translation.message("screen.cutscene_item_displays.add", editor.getCurrentFrameTick()),
                        b -> onAdd())
                .m_252987_(panelX + PADDING, panelY + PANEL_HEIGHT - 48, buttonWidth, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Translation.message("close"), b -> this.m_7379_())
                .m_252987_(panelX + PADDING, panelY + PANEL_HEIGHT - 24, buttonWidth, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn before super, so the widgets render on top of the panel.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        // Draws four fills in order: a translucent full-screen dim, the dark panel body, then a
        // one-pixel black line along the top and another along the bottom edge.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB0000000);
        graphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xF01A1A1A);
        graphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + 1, 0xFF000000);
        graphics.m_280509_(panelX, panelY + PANEL_HEIGHT - 1, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF000000);
    }

    private void onAdd() {
        // Read before the picker opens, so the start tick is the one on the Add button label.
        int tick = editor.getCurrentFrameTick();
        // This screen is passed to the picker as its parent. The lambda runs only if an item is
        // chosen.
        this.f_96541_.m_91152_(new ItemPickerScreen(this, item -> {
            // The position is read at pick time. The added 1.0 on y puts the display one block
            // above the player's feet.
            Vec3 pos = this.f_96541_.f_91074_.m_20182_();
            // Stores the full registry id, for example "minecraft:stone"; shortId strips the
            // namespace only when the row label is shown.
            String itemId = BuiltInRegistries.f_257033_.m_7981_(item).toString();
            // An end tick of -1 is the value endLabel shows as the end_until text rather than a
            // number.
            editor.addItemDisplay(new CutsceneItemDisplay(
                    UUID.randomUUID(), itemId,
                    pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_,
                    tick, -1));
        }));
    }

    private Component endLabel(CutsceneItemDisplay display) {
        // Only -1 selects the text; any other value, including 0, is shown as its number.
        String end = display.getEndTick() == -1
                ? Translation.message("screen.cutscene_blocks.end_until").getString()
                : Integer.toString(display.getEndTick());
        return Component.m_237113_(">" + end);
    }

    /**
     * "minecraft:stone" becomes "stone"; ids with no colon stay as they are.
     */
    private String shortId(String id) {
        int colon = id.indexOf(':');
        // indexOf finds the first colon, so an id like "a:b:c" becomes "b:c".
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    /**
     * Sorting a copy leaves the cutscene's own list untouched; equal start ticks keep their stored
     * order.
     */
    private List<CutsceneItemDisplay> sorted() {
        List<CutsceneItemDisplay> displays = new ArrayList<>(editor.getCutscene().getItemDisplays());
        // comparingInt on the start tick combined with the stable List.sort keeps the stored order
        // among displays that share a tick.
        displays.sort(Comparator.comparingInt(CutsceneItemDisplay::getStartTick));
        return displays;
    }

    /**
     * Called after each change so rows and page count come from the cutscene's current list.
     */
    private void rebuild() {
        this.m_169413_();
        this.m_7856_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(null);
    }
}
