/*
 * Shows a cutscene's command actions in a centered panel, sorted by tick and split into pages of
 * six. Each row has edit and delete buttons, and the panel also holds paging arrows, an add button
 * and a close button. Every change goes straight to the cutscene's live command list and is
 * persisted with editor.saveCommandActions. The screen is then rebuilt or shown again so the rows
 * reflect it. m_7856_ recomputes panelX and panelY, which m_280273_ uses to paint the panel behind
 * the widgets, and adding and editing go through InputScreen prompts whose callbacks return here.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.widgets.FlatButton;
import fr.evvirel.narrativecraft.client.screens.InputScreen;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneCommandAction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * List-based editor for a cutscene's context commands, shown as a modal panel with fixed-size flat buttons.
 * One row per command (sorted by tick) with an Edit and a Delete button, Add at the current playhead frame,
 * and, when more than {@value #MAX_PER_PAGE} commands exist, paging.
 */
public class CutsceneCommandsScreen extends Screen implements NarrativeCraftModalScreen {

    private static final int PANEL_WIDTH = 380;
    private static final int PANEL_HEIGHT = 230;
    private static final int PADDING = 16;
    private static final int ROW_HEIGHT = 18;
    private static final int ROW_GAP = 3;
    private static final int ACTION_WIDTH = 18;
    /**
     * Rows per page; it also fixes where the paging row sits, however many rows the current page
     * holds.
     */
    private static final int MAX_PER_PAGE = 6;

    private final ClientCutsceneMakerEditorMaker editor;

    /**
     * One-based and kept across rebuilds; m_7856_ clamps it to the current page count.
     */
    private int page = 1;
    /**
     * Set in m_7856_ and read by m_280273_ to place the panel.
     */
    private int panelX;
    private int panelY;

    public CutsceneCommandsScreen(ClientCutsceneMakerEditorMaker editor) {
        super(Component.m_237113_("Cutscene commands"));
        this.editor = editor;
    }

    @Override
    protected void m_7856_() {
        panelX = (this.f_96543_ - PANEL_WIDTH) / 2;
        panelY = (this.f_96544_ - PANEL_HEIGHT) / 2;

        StringWidget titleWidget = new StringWidget(m_96636_(), this.f_96547_);
        titleWidget.m_264152_(this.f_96543_ / 2 - titleWidget.m_5711_() / 2, panelY + 10);
        m_142416_(titleWidget);

        List<CutsceneCommandAction> commands = sorted();
        // Ceiling division with a floor of one page: 13 commands give (13 + 5) / 6 = 3 pages, and
        // no commands give 1.
        int totalPages = Math.max(1, (commands.size() + MAX_PER_PAGE - 1) / MAX_PER_PAGE);
        // Clamping lets a delete that empties the last page fall back: with 7 commands on page 2,
        // removing one leaves 1 page, so page becomes 1.
        page = Mth.m_14045_(page, 1, totalPages);
        int start = (page - 1) * MAX_PER_PAGE;
        int end = Math.min(start + MAX_PER_PAGE, commands.size());

        int rowX = panelX + PADDING;
        // Room left after two action buttons and their gaps: 380 - 32 - 42 = 306.
        int nameWidth = PANEL_WIDTH - PADDING * 2 - (ACTION_WIDTH + ROW_GAP) * 2;
        int listStartY = panelY + 30;
        int y = listStartY;
        for (int i = start; i < end; i++) {
            CutsceneCommandAction command = commands.get(i);
            int cx = rowX;
            // A click does nothing; the row acts as a label whose tooltip carries the full command
            // text that rowLabel may cut short.
            FlatButton nameButton = new FlatButton(cx, y, nameWidth, ROW_HEIGHT, Component.m_237113_(rowLabel(command)), b -> {});
            nameButton.m_257544_(Tooltip.m_257550_(Component.m_237113_(command.getCommand())));
            m_142416_(nameButton);
            cx += nameWidth + ROW_GAP;
            m_142416_(new FlatButton(
                    cx,
                    y,
                    ACTION_WIDTH,
                    ROW_HEIGHT,
                    Component.m_237113_("E"),
                    b -> edit(command)));
            cx += ACTION_WIDTH + ROW_GAP;
            m_142416_(new FlatButton(
                    cx,
                    y,
                    ACTION_WIDTH,
                    ROW_HEIGHT,
                    Component.m_237113_("X"),
                    b -> {
                        // Removal matches by id on the live list, since commands is a sorted copy
                        // whose indexes differ from it.
                        editor.getCutscene().getCommandActions().removeIf(c -> c.getId().equals(command.getId()));
                        editor.saveCommandActions();
                        rebuild();
                    }));
            y += ROW_HEIGHT + ROW_GAP;
        }
        // The empty-state text sits 30 pixels below where the first row would start.
        if (commands.isEmpty()) {
            StringWidget empty = new StringWidget(Component.m_237113_("No commands yet"), this.f_96547_);
            empty.m_264152_(this.f_96543_ / 2 - empty.m_5711_() / 2, listStartY + 30);
            m_142416_(empty);
        }

        if (totalPages > 1) {
            // Placed below a full page of rows (6 × 21 = 126 pixels under the list start), so the
            // arrows stay put on a short last page.
            int navY = listStartY + MAX_PER_PAGE * (ROW_HEIGHT + ROW_GAP);
            if (page > 1) {
                m_142416_(new FlatButton(
                        this.f_96543_ / 2 - 46,
                        navY,
                        ACTION_WIDTH,
                        16,
                        Component.m_237113_("<"),
                        b -> {
                            page--;
                            rebuild();
                        }));
            }
            StringWidget pageWidget = new StringWidget(Component.m_237113_(page + "/" + totalPages), this.f_96547_);
            pageWidget.m_264152_(this.f_96543_ / 2 - 10, navY + 4);
            m_142416_(pageWidget);
            if (page < totalPages) {
                m_142416_(new FlatButton(
                        this.f_96543_ / 2 + 28,
                        navY,
                        ACTION_WIDTH,
                        16,
                        Component.m_237113_(">"),
                        b -> {
                            page++;
                            rebuild();
                        }));
            }
        }

        int buttonWidth = PANEL_WIDTH - PADDING * 2;
        // The label shows the tick at layout time, while add reads the tick again when the button
        // is clicked.
        m_142416_(new FlatButton(
                panelX + PADDING,
                panelY + PANEL_HEIGHT - 48,
                buttonWidth,
                20,
                Component.m_237113_("Add command at frame " + editor.getCurrentFrameTick()),
                b -> f_96541_.m_91152_(add(editor, this))));
        m_142416_(new FlatButton(
                panelX + PADDING,
                panelY + PANEL_HEIGHT - 24,
                buttonWidth,
                20,
                Component.m_237113_("Close"),
                b -> m_7379_()));
    }

    /** The prompt for a command to add on the playhead; Done and Cancel show {@code back} again. */
    public static InputScreen add(ClientCutsceneMakerEditorMaker editor, Screen back) {
        // The tick is captured when the prompt is built, so moving the playhead while the prompt
        // is open doesn't change where the command lands.
        int tick = editor.getCurrentFrameTick();
        return new InputScreen(
                Component.m_237113_(
                        "Command @ frame " + tick + " (or \"waitload\" to wait for terrain)"),
                raw -> {
                    // Null or blank input adds nothing. In either case the user is returned to
                    // the screen before.
                    if (raw != null && !raw.isBlank()) {
                        // A fresh random UUID gives the command the id that delete and edit match
                        // on; the text is stored trimmed.
                        editor.getCutscene()
                                .getCommandActions()
                                .add(new CutsceneCommandAction(
                                        UUID.randomUUID(), tick, raw.trim()));
                        editor.saveCommandActions();
                    }
                    Minecraft.m_91087_().m_91152_(back);
                },
                back,
                256);
    }

    private void edit(CutsceneCommandAction command) {
        f_96541_.m_91152_(new InputScreen(
                Component.m_237113_("Edit command @ frame " + command.getTick() + " (blank = delete)"),
                raw -> {
                    // Null or blank input removes the command by id rather than storing an empty
                    // command.
                    if (raw == null || raw.isBlank()) {
                        editor.getCutscene()
                                .getCommandActions()
                                .removeIf(c -> c.getId().equals(command.getId()));
                    } else {
                        // Changes the same object the live list holds, because sorted copies
                        // references into a new list rather than copying the commands.
                        command.setCommand(raw.trim());
                    }
                    // Saved on both paths before this screen is shown again.
                    editor.saveCommandActions();
                    f_96541_.m_91152_(this);
                },
                this,
                256));
    }

    private String rowLabel(CutsceneCommandAction command) {
        String cmd = command.getCommand();
        // Commands over 34 characters become their first 33 characters plus "..", so a
        // 40-character command shows as 35.
        if (cmd.length() > 34) {
            cmd = cmd.substring(0, 33) + "..";
        }
        // For tick 20 and the command say hi, this yields "@20  say hi".
        return "@" + command.getTick() + "  " + cmd;
    }

    private List<CutsceneCommandAction> sorted() {
        // Sorting a copy leaves the stored order untouched, and List.sort is stable, so commands
        // with equal ticks keep their stored order.
        List<CutsceneCommandAction> commands = new ArrayList<>(editor.getCutscene().getCommandActions());
        commands.sort(Comparator.comparingInt(CutsceneCommandAction::getTick));
        return commands;
    }

    private void rebuild() {
        this.m_169413_();
        this.m_7856_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        // Dims the whole screen, then draws the panel body and its one-pixel black top and bottom
        // edges.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB0000000);
        graphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xF01A1C21);
        graphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + 1, 0xFF000000);
        graphics.m_280509_(panelX, panelY + PANEL_HEIGHT - 1, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF000000);
        // The header band's height follows the font's line height, leaving 8 pixels above the
        // title line and 4 below it.
        int headerBottom = panelY + 8 + this.f_96547_.f_92710_ + 4;
        graphics.m_280509_(panelX + 1, panelY + 1, panelX + PANEL_WIDTH - 1, headerBottom, 0xF0222530);
        // One-pixel accent line along the bottom of the header.
        graphics.m_280509_(panelX + 1, headerBottom, panelX + PANEL_WIDTH - 1, headerBottom + 1, 0xFF3C93C9);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Unlike the add and edit prompts, which return to a given screen, closing passes null
        // rather than an earlier screen.
        this.f_96541_.m_91152_(null);
    }
}
