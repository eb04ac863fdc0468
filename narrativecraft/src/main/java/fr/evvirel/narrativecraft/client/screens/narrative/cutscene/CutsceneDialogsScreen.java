/*
 * Shows the cutscene's dialogs sorted by tick, six to a page in a fixed-size panel. Each row has a
 * button that opens CutsceneDialogEditorScreen on the existing dialog and a delete button beside
 * it. Adding goes through onAdd, which asks for a character and then opens the editor on a new
 * dialog at the tick that was current when Add was clicked. Deleting and paging change the editor
 * or the page number, then rerun the widget-building method, so the rows, page count and labels
 * are recomputed from the editor's current list.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.narrative.character.ICharacterStory;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneDialog;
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
 * Paged modal listing every dialog event of the cutscene, sorted by tick. Each
 * row is a button showing the dialog's tick, time, character name, mode and a
 * text preview that opens the dialog editor, with a delete button on the right.
 * The add button first opens a character picker and then the dialog editor for
 * a new event at the current frame.
 */
public class CutsceneDialogsScreen extends Screen implements NarrativeCraftModalScreen {

    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 230;
    private static final int PADDING = 16;
    private static final int ROW_HEIGHT = 18;
    private static final int ROW_GAP = 3;
    private static final int ACTION_WIDTH = 18;
    private static final int MAX_PER_PAGE = 6;

    private final ClientCutsceneMakerEditorMaker editor;

    /**
     * The page is counted from 1; it is kept across rebuilds and brought back into range each time
     * the widgets are built.
     */
    private int page = 1;
    private int panelX, panelY;

    public CutsceneDialogsScreen(ClientCutsceneMakerEditorMaker editor) {
        super(Translation.message("screen.cutscene_dialogs.title"));
        this.editor = editor;
    }

    @Override
    protected void m_7856_() {
        panelX = (this.f_96543_ - PANEL_WIDTH) / 2;
        panelY = (this.f_96544_ - PANEL_HEIGHT) / 2;

        StringWidget title = new StringWidget(this.m_96636_(), this.f_96547_);
        title.m_264152_(this.f_96543_ / 2 - title.m_5711_() / 2, panelY + 10);
        m_142416_(title);

        List<CutsceneDialog> dialogs = sortedDialogs();
        // Ceiling division with at least one page: 13 dialogs give (13 + 5) / 6 = 3 pages, and no
        // dialogs give 1.
        int totalPages = Math.max(1, (dialogs.size() + MAX_PER_PAGE - 1) / MAX_PER_PAGE);
        page = Mth.m_14045_(page, 1, totalPages);
        // Page 3 of 13 dialogs covers index 12 up to 13, a single row.
        int start = (page - 1) * MAX_PER_PAGE;
        int end = Math.min(start + MAX_PER_PAGE, dialogs.size());

        int x = panelX + PADDING;
        // 360 - 32 - 18 - 3 = 307 pixels for the row button, leaving a 3-pixel gap and the
        // 18-pixel delete button.
        int nameWidth = PANEL_WIDTH - PADDING * 2 - ACTION_WIDTH - 3;
        int y = panelY + 30;
        for (int i = start; i < end; i++) {
            CutsceneDialog dialog = dialogs.get(i);
            Button row = Button.m_253074_(rowLabel(dialog), b -> openEditor(dialog, false))
                    .m_252987_(x, y, nameWidth, ROW_HEIGHT).m_253136_();
            m_142416_(row);
            m_142416_(Button.m_253074_(Component.m_237113_("✖"), b -> {
                        // Removes the dialog from the editor, then rebuilds so the list and the
                        // page count are read again from the editor.
                        editor.removeDialog(dialog);
                        this.rebuild();
                    }).m_252987_(x + nameWidth + 3, y, ACTION_WIDTH, ROW_HEIGHT).m_253136_());
            y += ROW_HEIGHT + ROW_GAP;
        }

        if (dialogs.isEmpty()) {
            StringWidget empty = new StringWidget(Translation.message("screen.cutscene_dialogs.empty"), this.f_96547_);
            empty.m_264152_(this.f_96543_ / 2 - empty.m_5711_() / 2, panelY + 30 + 30);
            m_142416_(empty);
        }

        if (totalPages > 1) {
            // Navigation sits below a full page of six rows even when fewer are shown: panelY + 30
            // + 126 = panelY + 156.
            int navY = panelY + 30 + MAX_PER_PAGE * (ROW_HEIGHT + ROW_GAP);
            if (page > 1) {
                m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
                    page--;
                    this.rebuild();
                }).m_252987_(this.f_96543_ / 2 - 46, navY, 18, 16).m_253136_());
            }
            StringWidget pageLabel = new StringWidget(Component.m_237113_(page + "/" + totalPages), this.f_96547_);
            pageLabel.m_264152_(this.f_96543_ / 2 - 10, navY + 4);
            m_142416_(pageLabel);
            if (page < totalPages) {
                m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
                    page++;
                    this.rebuild();
                }).m_252987_(this.f_96543_ / 2 + 28, navY, 18, 16).m_253136_());
            }
        }

        int rowW = PANEL_WIDTH - PADDING * 2;
        // The label shows the editor's current frame tick as it was when the widgets were last
        // built.
        m_142416_(Button.m_253074_(
                        Translation.message("screen.cutscene_dialogs.add", editor.getCurrentFrameTick()),
                        b -> onAdd())
                .m_252987_(panelX + PADDING, panelY + PANEL_HEIGHT - 48, rowW, 20).m_253136_());
        m_142416_(Button.m_253074_(Translation.message("close"), b -> m_7379_())
                .m_252987_(panelX + PADDING, panelY + PANEL_HEIGHT - 24, rowW, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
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
        if (characters.isEmpty()) {
            UtilsClient.sendToast(
                    Translation.message("screen.cutscene_dialogs.title"),
                    Translation.message("screen.cutscene_dialogs.no_characters"));
            return;
        }
        // The tick is read when Add is clicked and captured by the callback, which builds the new
        // dialog with empty text.
        int tick = editor.getCurrentFrameTick();
        this.f_96541_.m_91152_(new CutsceneCharacterPickerScreen(this, characters,
                character -> openEditor(new CutsceneDialog(character.getId(), tick, ""), true)));
    }

    private void openEditor(CutsceneDialog dialog, boolean isNew) {
        // The editor returns to this screen; isNew decides whether its save adds the dialog or
        // pushes the edited list.
        this.f_96541_.m_91152_(new CutsceneDialogEditorScreen(editor, this, dialog, isNew));
    }

    private Component rowLabel(CutsceneDialog dialog) {
        int seconds = dialog.getTick() / 20;
        // Ticks become minutes:seconds at 20 ticks per second: tick 1530 is 76 s, shown as 1:16.
        String time = String.format("%d:%02d", seconds / 60, seconds % 60);
        String mode = dialog.isBox2d() ? "2D" : "3D";
        String pause = dialog.isPauseUntilClick() ? "⏸" : "▶";
        // Text longer than 22 characters is cut to its first 22 plus an ellipsis.
        String preview = dialog.getText().length() > 22 ? dialog.getText().substring(0, 22) + "…" : dialog.getText();
        return Component.m_237113_(dialog.getTick() + " (" + time + ")  "
                + characterName(dialog.getCharacterId()) + "  [" + mode + " " + pause + "]  " + preview);
    }

    private String characterName(UUID characterId) {
        for (ICharacterStory character : editor.getCutsceneCharacters()) {
            if (character.getId().equals(characterId)) return character.getName();
        }
        // A character that is not among the cutscene's characters is shown as the first 8
        // characters of its UUID.
        return characterId.toString().substring(0, 8);
    }

    private List<CutsceneDialog> sortedDialogs() {
        // Sorting a copy leaves the order of the cutscene's own list untouched; the rows still
        // refer to the same dialog objects, so the editor changes them in place.
        List<CutsceneDialog> dialogs = new ArrayList<>(editor.getCutscene().getDialogs());
        dialogs.sort(Comparator.comparingInt(CutsceneDialog::getTick));
        return dialogs;
    }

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
        // Closing passes null instead of a parent screen, unlike the Cancel of the other two
        // screens.
        this.f_96541_.m_91152_(null);
    }
}
