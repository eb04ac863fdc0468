/*
 * Lists the cutscene's item events in a centred, paged panel and lets the user delete them or add
 * a new one at the current frame tick. Every layout pass reads the events from the editor's
 * cutscene, sorts them by tick and takes one page of six. The delete, page and add flows change
 * editor data or the page number, then call rebuild so the widgets are regenerated from that data.
 * Adding takes two steps: a character picker, then an equipment screen whose callback stores the
 * new event with the tick captured when Add was pressed.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.character.CharacterEquipmentScreen;
import fr.evvirel.narrativecraft.narrative.character.CharacterEquipment;
import fr.evvirel.narrativecraft.narrative.character.ICharacterStory;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneItemEvent;
import fr.evvirel.narrativecraft.utils.Translation;
import fr.evvirel.narrativecraft.utils.UtilsClient;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Modal to list, add and remove the cutscene's timed item events, each carrying a character's
 * equipment. Adding goes through a character picker and then the equipment screen.
 */
public class CutsceneItemEventsScreen extends Screen implements NarrativeCraftModalScreen {

    private static final int PANEL_WIDTH = 340;
    private static final int PANEL_HEIGHT = 230;
    private static final int PADDING = 16;
    private static final int ROW_HEIGHT = 18;
    private static final int ROW_GAP = 3;
    private static final int ACTION_WIDTH = 18;
    private static final int MAX_PER_PAGE = 6;

    private final ClientCutsceneMakerEditorMaker editor;
    /**
     * 1-based page index. It survives rebuilds and is bounded again on each layout pass, so
     * deleting the last event of the final page moves the view back one page.
     */
    private int page = 1;
    private int panelX;
    private int panelY;

    public CutsceneItemEventsScreen(ClientCutsceneMakerEditorMaker editor) {
        super(Translation.message("screen.cutscene_items.title"));
        this.editor = editor;
    }

    @Override
    protected void m_7856_() {
        // Centres the 340x230 panel. Every widget below is placed relative to panelX and panelY,
        // and m_280273_ reads them for the backdrop too.
        this.panelX = (this.f_96543_ - PANEL_WIDTH) / 2;
        this.panelY = (this.f_96544_ - PANEL_HEIGHT) / 2;

        StringWidget title = new StringWidget(this.m_96636_(), this.f_96547_);
        title.m_264152_(this.f_96543_ / 2 - title.m_5711_() / 2, this.panelY + 10);
        this.m_142416_(title);

        List<CutsceneItemEvent> events = sortedEvents();
        // Ceiling division with a floor of one page: 13 events give (13+5)/6 = 3 pages, and 0
        // events still give 1, so the page bounds below stay valid.
        int totalPages = Math.max(1, (events.size() + MAX_PER_PAGE - 1) / MAX_PER_PAGE);
        // The page is bounded by 1 and totalPages here, since a removal can leave it past the new
        // last page.
        this.page = Mth.m_14045_(this.page, 1, totalPages);
        int start = (this.page - 1) * MAX_PER_PAGE;
        int end = Math.min(start + MAX_PER_PAGE, events.size());

        int rowX = this.panelX + PADDING;
        // The row width leaves room for the delete button and its gap: 340 - 32 - 18 - 3 = 287
        // pixels, with the button at rowX + 290.
        int rowWidth = PANEL_WIDTH - 2 * PADDING - ACTION_WIDTH - ROW_GAP;
        int y = this.panelY + 30;
        for (int i = start; i < end; i++) {
            CutsceneItemEvent event = events.get(i);
            // The row button's handler does nothing and f_93623_ is cleared on it. It only shows
            // rowLabel; removal goes through the ✖ beside it.
            Button row = Button.m_253074_(rowLabel(event), b -> {
            }).m_252987_(rowX, y, rowWidth, ROW_HEIGHT).m_253136_();
            row.f_93623_ = false;
            this.m_142416_(row);
            // Each ✖ captures its own event from this iteration, removes it through the editor and
            // rebuilds, so the list and page count are recomputed.
            this.m_142416_(Button.m_253074_(Component.m_237113_("✖"), b -> {
                editor.removeItemEvent(event);
                rebuild();
            }).m_252987_(rowX + rowWidth + ROW_GAP, y, ACTION_WIDTH, ROW_HEIGHT).m_253136_());
            y += ROW_HEIGHT + ROW_GAP;
        }

        if (events.isEmpty()) {
            StringWidget empty = new StringWidget(Translation.message("screen.cutscene_items.empty"), this.f_96547_);
            // With no events, the message sits 30 pixels below where the first row would start.
            empty.m_264152_(this.f_96543_ / 2 - empty.m_5711_() / 2, this.panelY + 30 + 30);
            this.m_142416_(empty);
        }

        if (totalPages > 1) {
            // Navigation sits below a full page of rows, however many this page shows: panelY + 30
            // + 6 * 21 = panelY + 156.
            int navY = this.panelY + 30 + MAX_PER_PAGE * (ROW_HEIGHT + ROW_GAP);
            if (this.page > 1) {
                this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
                    this.page--;
                    rebuild();
                }).m_252987_(this.f_96543_ / 2 - 46, navY, 18, 16).m_253136_());
            }
            StringWidget pageLabel = new StringWidget(Component.m_237113_(this.page + "/" + totalPages), this.f_96547_);
            pageLabel.m_264152_(this.f_96543_ / 2 - 10, navY + 4);
            this.m_142416_(pageLabel);
            if (this.page < totalPages) {
                this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
                    this.page++;
                    rebuild();
                }).m_252987_(this.f_96543_ / 2 + 28, navY, 18, 16).m_253136_());
            }
        }

        int buttonWidth = PANEL_WIDTH - 2 * PADDING;
        // The Add label shows the editor's current frame tick at layout time. The button sits at
        // panelY + 182 and Close 24 pixels below it.
        this.m_142416_(Button.m_253074_(
                        Translation.message("screen.cutscene_items.add", editor.getCurrentFrameTick()),
                        b -> onAdd())
                .m_252987_(this.panelX + PADDING, this.panelY + PANEL_HEIGHT - PADDING - 32, buttonWidth, 20).m_253136_());
        this.m_142416_(Button.m_253074_(
                        Translation.message("close"),
                        b -> this.m_7379_())
                .m_252987_(this.panelX + PADDING, this.panelY + PANEL_HEIGHT - PADDING - 8, buttonWidth, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is painted before the superclass pass so the widgets added during layout
        // appear over it.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        // Rectangles in order: the whole screen, the panel, its four one-pixel edges, and a
        // one-pixel rule 24 pixels below the panel top under the title.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB0000000);
        graphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xF01A1A1A);
        graphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + 1, 0xFF000000);
        graphics.m_280509_(panelX, panelY + PANEL_HEIGHT - 1, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF000000);
        graphics.m_280509_(panelX, panelY, panelX + 1, panelY + PANEL_HEIGHT, 0xFF000000);
        graphics.m_280509_(panelX + PANEL_WIDTH - 1, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF000000);
        graphics.m_280509_(panelX + 6, panelY + 24, panelX + PANEL_WIDTH - 6, panelY + 25, 0x40FFFFFF);
    }

    private void onAdd() {
        List<ICharacterStory> characters = editor.getCutsceneCharacters();
        // With no characters in the cutscene, a toast reports it and no picker opens.
        if (characters.isEmpty()) {
            UtilsClient.sendToast(Translation.message("screen.cutscene_items.title"),
                    Translation.message("screen.cutscene_items.no_characters"));
            return;
        }
        // The tick is read once here, so moving the playhead while the picker or equipment screen
        // is open does not change the stored event's tick. The equipment screen starts from a new
        // CharacterEquipment, its callback adds the event, and returnTo is handed over as the
        // screen to come back to.
        int tick = editor.getCurrentFrameTick();
        CutsceneItemEventsScreen returnTo = this;
        this.f_96541_.m_91152_(new CutsceneCharacterPickerScreen(this, characters, character -> {
            this.f_96541_.m_91152_(new CharacterEquipmentScreen(
                    Translation.message("screen.cutscene_items.title"),
                    new CharacterEquipment(),
                    equipment -> editor.addItemEvent(new CutsceneItemEvent(character.getId(), tick, equipment)),
                    returnTo));
        }));
    }

    private Component rowLabel(CutsceneItemEvent event) {
        // Ticks become seconds at 20 per second: tick 1250 gives 62 seconds, shown as "1250 (1:02)
        // Name  [3]" for three equipment entries, or [-] when there are none.
        int seconds = event.getTick() / 20;
        String time = String.format("%d:%02d", seconds / 60, seconds % 60);
        int slots = event.getEquipment().size();
        String summary = slots == 0 ? "-" : Integer.toString(slots);
        return Component.m_237113_(event.getTick() + " (" + time + ")  "
                + characterName(event.getCharacterId()) + "  [" + summary + "]");
    }

    private String characterName(UUID id) {
        for (ICharacterStory c : editor.getCutsceneCharacters()) {
            if (c.getId().equals(id)) {
                return c.getName();
            }
        }
        // If the event's character is not among the cutscene characters, the first eight
        // characters of its UUID string are shown instead of a name.
        return id.toString().substring(0, 8);
    }

    private List<CutsceneItemEvent> sortedEvents() {
        List<CutsceneItemEvent> sorted = new ArrayList<>(editor.getCutscene().getItemEvents());
        // Sorting a copy leaves the cutscene's own list order untouched. Events with equal ticks
        // keep their stored order because List.sort is stable.
        sorted.sort(Comparator.comparingInt(CutsceneItemEvent::getTick));
        return sorted;
    }

    private void rebuild() {
        // Used after every change to the events or the page. The layout method is re-run after
        // m_169413_, so all widgets are rebuilt from editor data and the page field.
        this.m_169413_();
        this.m_7856_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Closing passes null to m_91152_ instead of opening another screen.
        this.f_96541_.m_91152_(null);
    }
}
