/*
 * Shows the cutscene's block displays as a centred modal panel, sorted by start tick and paged six
 * rows at a time. Each row shows a read-only label, a button that sets the end to the current
 * frame, a button that opens the transform screen, and a remove button. Every edit goes through
 * the editor and is followed by rebuild, which clears the widgets and lays them out again from the
 * editor's current data. The add flow opens a block picker and creates a display at the player's
 * position with no end. Closing clears the screen.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.screens.BlockPickerScreen;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneBlockDisplay;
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
 * Manage the cutscene's block displays: one row per display with its block, time
 * window (clickable ">" end button sets the end to the current frame), animate
 * (opens the transform screen) and remove. Paginated; the add button appends a
 * display with no end at the current frame.
 */
public class CutsceneBlockDisplaysScreen extends Screen implements NarrativeCraftModalScreen {

    /**
     * The panel is 360 by 230 and centred; the row, end and action widths below are all carved out
     * of its width minus padding.
     */
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 230;
    private static final int PADDING = 16;
    private static final int ROW_HEIGHT = 18;
    private static final int ROW_GAP = 3;
    private static final int END_WIDTH = 44;
    private static final int ACTION_WIDTH = 18;
    /**
     * Also fixes the page navigation's vertical position, so it stays put even when the last page
     * has fewer rows.
     */
    private static final int MAX_PER_PAGE = 6;

    private final ClientCutsceneMakerEditorMaker editor;
    /**
     * One-based and kept across rebuilds; the layout clamps it whenever the page count shrinks.
     */
    private int page = 1;
    /**
     * Set during layout and read by the background drawing, so drawing relies on layout having run
     * first.
     */
    private int panelX;
    private int panelY;

    public CutsceneBlockDisplaysScreen(ClientCutsceneMakerEditorMaker editor) {
        super(Translation.message("screen.cutscene_blocks.title"));
        this.editor = editor;
    }

    @Override
    protected void m_7856_() {
        // Example: a 854-wide screen gives panelX = (854 - 360) / 2 = 247.
        panelX = (f_96543_ - PANEL_WIDTH) / 2;
        panelY = (f_96544_ - PANEL_HEIGHT) / 2;

        StringWidget titleWidget = new StringWidget(m_96636_(), f_96547_);
        titleWidget.m_264152_(f_96543_ / 2 - titleWidget.m_5711_() / 2, panelY + 10);
        m_142416_(titleWidget);

        List<CutsceneBlockDisplay> displays = sortedDisplays();
        // Ceiling division with a floor of one page: 7 displays give (7 + 5) / 6 = 2 pages, and 0
        // displays still give 1.
        int totalPages = Math.max(1, (displays.size() + MAX_PER_PAGE - 1) / MAX_PER_PAGE);
        // If a removal drops the count from 7 to 6 while on page 2, the page count becomes 1 and
        // this pulls the page back to 1.
        page = Mth.m_14045_(page, 1, totalPages);
        int start = (page - 1) * MAX_PER_PAGE;
        int end = Math.min(start + MAX_PER_PAGE, displays.size());

        int rowX = panelX + PADDING;
        // 360 - 32 - 44 - 36 - 9 = 239; the 9 is the three 3-pixel gaps between the four columns,
        // so the row ends exactly at the right padding.
        int nameWidth = PANEL_WIDTH - PADDING * 2 - END_WIDTH - ACTION_WIDTH * 2 - 9;
        int listStartY = panelY + 30;

        int y = listStartY;
        for (int i = start; i < end; i++) {
            CutsceneBlockDisplay display = displays.get(i);

            // The action is empty; this button only shows the short block id and the start tick.
            Button nameButton = Button.m_253074_(rowLabel(display), b -> {})
                    .m_252987_(rowX, y, nameWidth, ROW_HEIGHT)
                    .m_253136_();
            nameButton.f_93623_ = false;
            m_142416_(nameButton);

            Button endButton = Button.m_253074_(endLabel(display), b -> {
                        // Uses the frame the editor is on at click time, then rebuilds so the end
                        // label shows the new value.
                        editor.setBlockDisplayEnd(display, editor.getCurrentFrameTick());
                        rebuild();
                    })
                    .m_257505_(Tooltip.m_257550_(Translation.message("screen.cutscene_blocks.set_end")))
                    .m_252987_(rowX + nameWidth + ROW_GAP, y, END_WIDTH, ROW_HEIGHT)
                    .m_253136_();
            m_142416_(endButton);

            // Passes this screen along with the display to the transform screen.
            Button animateButton = Button.m_253074_(Component.m_237113_("A"), b ->
                            f_96541_.m_91152_(new CutsceneBlockTransformScreen(editor, display, this)))
                    .m_257505_(Tooltip.m_257550_(Translation.message("screen.cutscene_blocks.animate")))
                    .m_252987_(rowX + nameWidth + END_WIDTH + 6, y, ACTION_WIDTH, ROW_HEIGHT)
                    .m_253136_();
            m_142416_(animateButton);

            Button removeButton = Button.m_253074_(Component.m_237113_("\u2716"), b -> {
                        // Rebuild re-sorts the remaining displays and re-clamps the page, since
                        // this row may have been the last one on its page.
                        editor.removeBlockDisplay(display);
                        rebuild();
                    })
                    .m_252987_(rowX + nameWidth + END_WIDTH + ACTION_WIDTH + 9, y, ACTION_WIDTH, ROW_HEIGHT)
                    .m_253136_();
            m_142416_(removeButton);

            y += ROW_HEIGHT + ROW_GAP;
        }

        if (displays.isEmpty()) {
            StringWidget empty = new StringWidget(Translation.message("screen.cutscene_blocks.empty"), f_96547_);
            empty.m_264152_(f_96543_ / 2 - empty.m_5711_() / 2, listStartY + 30);
            m_142416_(empty);
        }

        if (totalPages > 1) {
            // listStartY plus 6 rows of 21 gives panelY + 156, the space below a full page.
            int navY = listStartY + MAX_PER_PAGE * (ROW_HEIGHT + ROW_GAP);
            if (page > 1) {
                m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
                            page--;
                            rebuild();
                        })
                        .m_252987_(f_96543_ / 2 - 46, navY, 18, 16)
                        .m_253136_());
            }
            StringWidget pageWidget = new StringWidget(Component.m_237113_(page + "/" + totalPages), f_96547_);
            pageWidget.m_264152_(f_96543_ / 2 - 10, navY + 4);
            m_142416_(pageWidget);
            if (page < totalPages) {
                m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
                            page++;
                            rebuild();
                        })
                        .m_252987_(f_96543_ / 2 + 28, navY, 18, 16)
                        .m_253136_());
            }
        }

        int buttonWidth = PANEL_WIDTH - PADDING * 2;
        // The label shows the current frame tick, which is the start tick a newly added display
        // will get.
        m_142416_(Button.m_253074_(Translation.message("screen.cutscene_blocks.add", editor.getCurrentFrameTick()), b -> onAdd())
                .m_252987_(panelX + PADDING, panelY + PANEL_HEIGHT - 20 * 2 - 8, buttonWidth, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(Translation.message("close"), b -> this.m_7379_())
                .m_252987_(panelX + PADDING, panelY + PANEL_HEIGHT - 20 - 4, buttonWidth, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The panel is drawn before super, so the widgets render on top of it.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_280273_(GuiGraphics guiGraphics) {
        // Layers: a translucent full-screen dim, the dark panel fill, four 1-pixel border edges,
        // then a faint separator under the title.
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB0000000);
        guiGraphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xF01A1A1A);
        int border = 0xFF000000;
        guiGraphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + 1, border);
        guiGraphics.m_280509_(panelX, panelY + PANEL_HEIGHT - 1, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, border);
        guiGraphics.m_280509_(panelX, panelY, panelX + 1, panelY + PANEL_HEIGHT, border);
        guiGraphics.m_280509_(panelX + PANEL_WIDTH - 1, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, border);
        guiGraphics.m_280509_(panelX + 6, panelY + 24, panelX + PANEL_WIDTH - 6, panelY + 25, 0x40FFFFFF);
    }

    private void onAdd() {
        // The tick is captured before the picker opens, so the new display starts at the frame
        // that was current when add was clicked.
        int tick = editor.getCurrentFrameTick();
        f_96541_.m_91152_(new BlockPickerScreen(this, block -> {
            Vec3 pos = f_96541_.f_91074_.m_20182_();
            String blockId = BuiltInRegistries.f_256975_.m_7981_(block).toString();
            // An end of -1 means no end; endLabel shows the end_until text for it, and the end
            // button can later set a real tick.
            editor.addBlockDisplay(new CutsceneBlockDisplay(
                    UUID.randomUUID(), blockId, pos.f_82479_, pos.f_82480_, pos.f_82481_, tick, -1));
        }));
    }

    private Component rowLabel(CutsceneBlockDisplay display) {
        return Component.m_237113_(shortBlock(display.getBlockId()) + "  @" + display.getStartTick());
    }

    private Component endLabel(CutsceneBlockDisplay display) {
        // The -1 sentinel is shown as translated text; any other end is shown as its tick number.
        String end = display.getEndTick() == -1
                ? Translation.message("screen.cutscene_blocks.end_until").getString()
                : Integer.toString(display.getEndTick());
        return Component.m_237113_(">" + end);
    }

    private String shortBlock(String blockId) {
        // Example: "minecraft:stone" becomes "stone"; an id with no colon is returned unchanged.
        int colon = blockId.indexOf(':');
        return colon >= 0 ? blockId.substring(colon + 1) : blockId;
    }

    private List<CutsceneBlockDisplay> sortedDisplays() {
        // The copy lets the sort reorder rows without touching the cutscene's own list; displays
        // with equal start ticks keep their stored order.
        List<CutsceneBlockDisplay> displays = new ArrayList<>(editor.getCutscene().getBlockDisplays());
        displays.sort(Comparator.comparingInt(CutsceneBlockDisplay::getStartTick));
        return displays;
    }

    private void rebuild() {
        // The widgets are cleared first; without this, each rebuild would stack a new set of
        // buttons over the old ones.
        this.m_169413_();
        this.m_7856_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Clears the screen with the same call used to open screens, instead of returning to any
        // earlier screen.
        f_96541_.m_91152_(null);
    }
}
