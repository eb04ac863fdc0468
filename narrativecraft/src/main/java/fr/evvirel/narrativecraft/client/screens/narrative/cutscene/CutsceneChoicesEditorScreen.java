/*
 * Lets the user edit a caller-owned list of cutscene choices in place, with one scrollable row per
 * choice. Each row has a text box, a button that opens CutsceneChoiceActionScreen for that choice,
 * and a remove button. m_7856_ builds widgets only for the visible window starting at scroll.
 * rebuild throws every widget away and recreates the boxes from the choice texts, so commitTexts
 * copies box texts back onto the choices before most handlers rebuild or leave. m_88315_ repeats
 * the same row arithmetic to draw row numbers and action summaries.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneChoice;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Edits the branching choices a cutscene clip offers. Each choice's on-screen text is edited here, and its
 * action is picked in a {@link CutsceneChoiceActionScreen}. Edited texts are written back onto the choices
 * when the screen closes.
 */
public class CutsceneChoicesEditorScreen extends Screen implements NarrativeCraftModalScreen {

    private static final int MAX_CHOICES = 8;

    private final ClientCutsceneMakerEditorMaker editor;
    private final Screen parent;
    /**
     * Held by reference, not copied, so every add, remove and text commit here changes the
     * caller's list directly.
     */
    private final List<CutsceneChoice> choices;
    /**
     * Parallel to the visible rows: textBoxes.get(k) belongs to choices.get(scroll + k), which
     * commitTexts depends on.
     */
    private final List<EditBox> textBoxes = new ArrayList<>();
    /**
     * Index of the first visible choice; the scroll, add and remove handlers keep it between 0 and
     * choices.size() - rows.
     */
    private int scroll;

    public CutsceneChoicesEditorScreen(ClientCutsceneMakerEditorMaker editor, Screen parent, List<CutsceneChoice> choices) {
        super(Translation.message("screen.cutscene_choices.title"));
        this.editor = editor;
        this.parent = parent;
        this.choices = choices;
        // An empty list is seeded with two blank choices only at construction; removing rows later
        // can still empty it.
        if (this.choices.isEmpty()) {
            this.choices.add(new CutsceneChoice(""));
            this.choices.add(new CutsceneChoice(""));
        }
    }

    @Override
    protected void m_7856_() {
        textBoxes.clear();
        int listX = this.f_96543_ / 2 - 170;
        int listW = 340;
        int top = 44;
        int rowH = 24;
        // Rows that fit between top and a 60-pixel bottom margin, at least one: with f_96544_ of
        // 240, (240 - 44 - 60) / 24 = 5 rows.
        int rows = Math.max(1, (this.f_96544_ - top - 60) / rowH);
        int end = Math.min(choices.size(), scroll + rows);

        for (int i = scroll; i < end; i++) {
            CutsceneChoice choice = choices.get(i);
            int y = top + (i - scroll) * rowH;
            EditBox textBox = new EditBox(this.f_96547_, listX + 22, y, listW - 22 - 120, 18, Component.m_237119_());
            textBox.m_94199_(256);
            textBox.m_94144_(choice.getText());
            this.m_142416_(textBox);
            textBoxes.add(textBox);

            // Copied into an effectively final local so each row's lambdas keep their own
            // position.
            int index = i;
            this.m_142416_(Button.m_253074_(Translation.message("screen.cutscene_choices.edit"), b -> {
                // Texts are committed first because the boxes are rebuilt from the choices when
                // this screen is laid out again, discarding anything uncommitted.
                commitTexts();
                this.f_96541_.m_91152_(new CutsceneChoiceActionScreen(editor, this, choices.get(index)));
            }).m_252987_(listX + listW - 96, y, 60, 18).m_253136_());

            this.m_142416_(Button.m_253074_(Component.m_237113_("✕"), b -> {
                // Committing before the removal keeps each box's text on its own choice, since
                // every later choice shifts up one place afterwards.
                commitTexts();
                choices.remove(index);
                // Clamps scroll so the window stays filled: with 6 choices, 5 rows and scroll 1,
                // removing one gives max(0, min(1, 5 - 5)) = 0.
                scroll = Math.max(0, Math.min(scroll, choices.size() - rows));
                rebuild();
            }).m_252987_(listX + listW - 32, y, 20, 18).m_253136_());
        }

        int bottomY = this.f_96544_ - 46;
        this.m_142416_(Button.m_253074_(Translation.message("screen.cutscene_choices.add"), b -> {
            commitTexts();
            // At MAX_CHOICES the click only commits and rebuilds, adding nothing.
            if (choices.size() < MAX_CHOICES) {
                choices.add(new CutsceneChoice(""));
                // Scroll the new row into view when it lands below the visible window.
                int visible = Math.max(1, (this.f_96544_ - top - 60) / rowH);
                // With 5 visible rows, a sixth choice sets scroll to 1 so rows 2 to 6 show.
                if (choices.size() > visible) {
                    scroll = choices.size() - visible;
                }
            }
            rebuild();
        }).m_252987_(listX, bottomY - 24, listW, 18).m_253136_());

        // The arrows appear only when the choices overflow the rows; the down arrow stops at
        // choices.size() - rows.
        if (choices.size() > rows) {
            this.m_142416_(Button.m_253074_(Component.m_237113_("▲"), b -> {
                if (scroll > 0) {
                    scroll--;
                }
                rebuild();
            }).m_252987_(listX + listW + 4, top, 18, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("▼"), b -> {
                if (scroll < choices.size() - rows) {
                    scroll++;
                }
                rebuild();
            }).m_252987_(listX + listW + 4, top + 22, 18, 18).m_253136_());
        }

        this.m_142416_(Button.m_253074_(Translation.message("screen.cutscene_choices.done"), b -> this.m_7379_())
                .m_252987_(listX, bottomY, listW, 18).m_253136_());
    }

    private void rebuild() {
        this.m_169413_();
        this.m_7856_();
    }

    private void commitTexts() {
        // Bounded by both lists so a shrunken choice list is never indexed past its end.
        int end = Math.min(choices.size(), scroll + textBoxes.size());
        for (int i = scroll; i < end; i++) {
            choices.get(i).setText(textBoxes.get(i - scroll).m_94155_());
        }
    }

    @Override
    public void m_86600_() {
        for (EditBox box : textBoxes) {
            box.m_94120_();
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280653_(this.f_96547_, this.m_96636_(), this.f_96543_ / 2, 20, 0xFFFFFFFF);

        int listX = this.f_96543_ / 2 - 170;
        int top = 44;
        int rowH = 24;
        int rows = Math.max(1, (this.f_96544_ - top - 60) / rowH);
        // Same row arithmetic as m_7856_; the two must change together or the labels drift away
        // from their boxes.
        int end = Math.min(choices.size(), scroll + rows);
        for (int i = scroll; i < end; i++) {
            int y = top + (i - scroll) * rowH;
            graphics.m_280056_(this.f_96547_, String.valueOf(i + 1), listX + 6, y + 5, 0xFFAAAAAA, false);
            String summary = summarize(choices.get(i));
            if (!summary.isEmpty()) {
                // Drawn at y + 19, just under the 18-pixel-high text box that starts at y.
                graphics.m_280056_(this.f_96547_, summary, listX + 22, y + 19, 0xFF8899AA, false);
            }
        }
    }

    /** A short plain-text digest of what a choice does, shown under its text box. */
    private String summarize(CutsceneChoice choice) {
        java.util.List<String> parts = new java.util.ArrayList<>();
        if (choice.hasCommand()) {
            parts.add(Translation.message("screen.cutscene_choices.tag.command").getString());
        }
        // Gameplay wins over a jump, so a choice with both shows only the gameplay tag; the
        // command tag is added independently.
        if (choice.isGameplay()) {
            parts.add(Translation.message("screen.cutscene_choices.tag.gameplay").getString());
        } else if (choice.hasJump()) {
            String label = editor.getCutscene().clipLabelForRef(choice.getJumpTargetId());
            parts.add(Translation.message("screen.cutscene_choices.tag.jump", label).getString());
        }
        // With no tags the result is empty, and m_88315_ then draws nothing under the row.
        return String.join("  ·  ", parts);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Committing here means the Done button and every other path through m_7379_ keep typed
        // text before parent is shown.
        commitTexts();
        this.f_96541_.m_91152_(parent);
    }
}
