/*
 * Edits one cutscene dialog through copies. The constructor copies the dialog's style data, text,
 * duration, toggles, letter effect and choices into working fields, and the controls change only
 * those copies. commit() reads the edit boxes into the working fields. It runs before each child
 * screen opens and in m_7861_, and each box is filled from those fields when built, so typed
 * values are kept across child screens. save() commits, writes every working value onto the
 * dialog, then either adds it to the editor or pushes the edited list, and returns to the parent;
 * cancel returns without writing anything.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.widgets.DialogFieldSet;
import fr.evvirel.narrativecraft.client.editors.widgets.DialogPreviewPanel;
import fr.evvirel.narrativecraft.client.editors.widgets.DialogSetupAdvancedPanel;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.dialog.DialogSoundScreen;
import fr.evvirel.narrativecraft.dialog.DialogData;
import fr.evvirel.narrativecraft.dialog.DialogPresets;
import fr.evvirel.narrativecraft.dialog.effects.TextEffectRegister;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneChoice;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneDialog;
import fr.evvirel.narrativecraft.network.dialog.C2SEnterDialogEditor;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Editor for a single cutscene dialog event. The style panel sits on the left;
 * the text, offset/scale, duration and toggle controls are stacked in the right
 * column, followed by a live preview of the dialog box. Presets opens
 * {@link CutsceneDialogPresetScreen}; Decisions opens {@link CutsceneChoicesEditorScreen}.
 * Changes are only written to the dialog on Save.
 */
public class CutsceneDialogEditorScreen extends Screen implements NarrativeCraftModalScreen {

    private static final int CELL = 6;         // gap between side-by-side buttons

    /** Height of every edit box. */
    private static final int H = 16;
    /** Height of every button. */
    private static final int BUTTON_H = 18;

    private static final int TEXT_Y = 42;      // text box top
    private static final int COORD_Y = 74;     // X/Y/Z/S row top

    private final ClientCutsceneMakerEditorMaker editor;
    private final Screen parent;
    private final CutsceneDialog dialog;
    private final boolean isNew;

    /**
     * Copy of the dialog's style data; the style panel and the preview read and change this
     * object, and save copies it back onto the dialog.
     */
    private final DialogData working;
    private String currentText;
    private float currentDurationSecs;
    private boolean box2d, pauseUntilClick, skippable;
    private String letterEffect;
    /**
     * Separate copies of each choice, so the Decisions screen edits these and not the dialog's own
     * choices until save replaces the list.
     */
    private final List<CutsceneChoice> workingChoices = new ArrayList<>();

    /** Preview handed to the style panel. */
    private final DialogPreviewPanel previewPanel = new DialogPreviewPanel(d -> {}, "");
    /** Style editor for the working dialog data. */
    private final DialogSetupAdvancedPanel advancedPanel = new DialogSetupAdvancedPanel(previewPanel);

    // ===== Right column inputs =====
    private EditBox textBox;
    private EditBox durationBox;
    private EditBox cxBox, cyBox, czBox, csBox;
    private Button modeButton, pauseButton, skippableButton, effectButton;

    // resolved layout
    private int rightX;
    /**
     * Width of the right column: the space from rightX to 12 pixels short of the edge, but never
     * under 140.
     */
    private int hWidth;

    public CutsceneDialogEditorScreen(ClientCutsceneMakerEditorMaker editor, Screen parent,
                                      CutsceneDialog dialog, boolean isNew) {
        super(Translation.message("screen.cutscene_dialog_editor.title"));
        this.editor = editor;
        this.parent = parent;
        this.dialog = dialog;
        this.isNew = isNew;

        // The copy keeps style edits off the live dialog until Save, so cancelling only drops this
        // object.
        this.working = new DialogData(dialog.getDialogData());
        this.currentText = dialog.getText();
        // Duration is shown in seconds at 20 ticks per second, so 50 ticks appears as 2.50.
        this.currentDurationSecs = dialog.getDurationTicks() / 20.0f;
        this.box2d = dialog.isBox2d();
        this.pauseUntilClick = dialog.isPauseUntilClick();
        this.skippable = dialog.isSkippable();
        this.letterEffect = dialog.getLetterEffect();
        for (CutsceneChoice c : dialog.getChoices()) {
            workingChoices.add(new CutsceneChoice(c.getText(), c.getCommand(),
                    c.getJumpTargetId(), c.isGameplay()));
        }
        // A character's dialog gets its preview body from the server, for the 3D box to stand over.
        if (dialog.getEntityTargetId() == null) {
            Services.PACKET.sendToServer(new C2SEnterDialogEditor("cutscene", dialog.getCharacterId().toString()));
        }
    }

    /** The style panel gets the first chance to handle a click. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (advancedPanel.mouseClicked(mouseX, mouseY, button)) return true;
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    protected void m_7856_() {
        // The panel is given working itself, so its edits go straight into the object that the
        // preview and save read.
        advancedPanel.setFieldSet(DialogFieldSet.ALL);
        advancedPanel.setData(working);
        advancedPanel.setVisible(true);
        rightX = 185;
        // For example, with f_96543_ at 427 this gives 427 - 185 - 12 = 230.
        hWidth = Math.max(140, f_96543_ - rightX - 12);

        // Boxes start from currentText and working, not from the dialog, so values committed
        // before a child screen opened come back; the text box holds up to 512 characters.
        this.textBox = box(rightX, TEXT_Y, hWidth, currentText, 512);
        m_142416_(textBox);

        // four equal cells separated by 3 pixels
        int cw = (hWidth - 9) / 4;
        // Three 3-pixel gaps take 9 pixels; with hWidth 230, cw is 55 and the cells start at
        // offsets 0, 58, 116 and 174.
        cxBox = box(rightX, COORD_Y, cw, fmt(working.getOffsetX()), 8);
        cyBox = box(rightX + cw + 3, COORD_Y, cw, fmt(working.getOffsetY()), 8);
        czBox = box(rightX + (cw + 3) * 2, COORD_Y, cw, fmt(working.getOffsetZ()), 8);
        csBox = box(rightX + (cw + 3) * 3, COORD_Y, cw, fmt(working.getScale()), 8);
        m_142416_(cxBox); m_142416_(cyBox); m_142416_(czBox); m_142416_(csBox);

        int durW = 54;
        durationBox = box(rightX, 100, durW, fmt(currentDurationSecs), 8);
        m_142416_(durationBox);

        // Two buttons with a CELL gap: with hWidth 230 each is (230 - 6) / 2 = 112 wide.
        int halfW = (hWidth - CELL) / 2;
        // The letter sound of the working style, beside the duration caption.
        button(rightX + halfW + CELL, 99, halfW, Translation.message("screen.cutscene_dialog_editor.sound"), b -> {
            // Commit first so the text, duration, offsets and scale typed so far are held in the
            // working fields; the sound screen gets working itself and this screen to return to.
            commit();
            f_96541_.m_91152_(new DialogSoundScreen(working, this));
        });
        modeButton = button(rightX, 120, halfW, modeLabel(), b -> {
            // Toggles flip only the working flag and relabel their own button; the dialog is
            // untouched until save.
            box2d = !box2d;
            modeButton.m_93666_(modeLabel());
        });
        pauseButton = button(rightX + halfW + CELL, 120, halfW, pauseLabel(), b -> {
            pauseUntilClick = !pauseUntilClick;
            pauseButton.m_93666_(pauseLabel());
        });

        skippableButton = button(rightX, 142, halfW, skippableLabel(), b -> {
            skippable = !skippable;
            skippableButton.m_93666_(skippableLabel());
        });
        effectButton = button(rightX + halfW + CELL, 142, halfW, effectLabel(), b -> {
            letterEffect = cycleEffect(letterEffect);
            effectButton.m_93666_(effectLabel());
        });

        int presetW = (hWidth - CELL) / 2;
        button(rightX, 164, presetW, Translation.message("screen.cutscene_dialog_editor.presets"), b -> {
            // Commit first, because applyPreset reads the offsets and scale from working, not from
            // the boxes.
            commit();
            f_96541_.m_91152_(new CutsceneDialogPresetScreen(this, this::applyPreset));
        });
        button(rightX + presetW + CELL, 164, presetW, decisionsLabel(), b -> {
            commit();
            // The choices screen receives the working list itself, so its changes land in
            // workingChoices; the button's count label is taken from that list when the widgets
            // are built.
            f_96541_.m_91152_(new CutsceneChoicesEditorScreen(editor, this, workingChoices));
        });

        // bottom actions
        int bw = (hWidth - CELL) / 2;
        // Save and Cancel sit 26 pixels above f_96544_, split into two cells like the other paired
        // buttons.
        button(rightX, f_96544_ - 26, bw,
                Translation.message("screen.cutscene_dialog_editor.save"), b -> save());
        button(rightX + bw + CELL, f_96544_ - 26, bw,
                Translation.message("cancel"), b -> m_7379_());
    }

    /**
     * Builds a box of height H with a character limit of max and an initial value; unlike
     * button(), it does not register the box, so callers add it themselves.
     */
    private EditBox box(int x, int y, int w, String value, int max) {
        EditBox box = new EditBox(f_96547_, x, y, w, H, Component.m_237119_());
        box.m_94199_(max);
        box.m_94144_(value);
        return box;
    }

    /**
     * Builds a BUTTON_H tall button and registers it at once; the returned button is kept only
     * where its label must change later.
     */
    private Button button(int x, int y, int w, Component label, Button.OnPress onPress) {
        Button button = Button.m_253074_(label, onPress).m_252987_(x, y, w, BUTTON_H).m_253136_();
        m_142416_(button);
        return button;
    }

    private static String fmt(float value) {
        // Locale.ROOT keeps '.' as the decimal mark, which Float.parseFloat in parse() reads back;
        // 1.5 shows as 1.50.
        return String.format(Locale.ROOT, "%.2f", value);
    }

    @Override
    public void m_7861_() {
        // Commits before the superclass call so the boxes' current text is also held in the
        // working fields at this point.
        commit();
        super.m_7861_();
    }

    private void commit() {
        // Before m_7856_ has built the boxes there is nothing to read, so the working fields stay
        // as they are.
        if (textBox == null || durationBox == null) return;
        currentText = textBox.m_94155_();
        // Each value falls back to its current working value when the text is not a number: typing
        // abc into the duration box keeps the previous duration.
        currentDurationSecs = parse(durationBox.m_94155_(), currentDurationSecs);
        working.setOffsetX(parse(cxBox.m_94155_(), working.getOffsetX()));
        working.setOffsetY(parse(cyBox.m_94155_(), working.getOffsetY()));
        working.setOffsetZ(parse(czBox.m_94155_(), working.getOffsetZ()));
        working.setScale(parse(csBox.m_94155_(), working.getScale()));
    }

    private float parse(String value, float fallback) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    /** Applies a preset's look while keeping the configured offsets and scale. */
    private void applyPreset(DialogPresets.Preset preset) {
        // Snapshot taken before copyFrom overwrites everything, so the offsets and scale can be
        // put back afterwards; the letter effect is taken from the preset.
        DialogData size = new DialogData(working);
        working.copyFrom(preset.newData());
        working.setOffsetX(size.getOffsetX());
        working.setOffsetY(size.getOffsetY());
        working.setOffsetZ(size.getOffsetZ());
        working.setScale(size.getScale());
        letterEffect = preset.effect;
    }

    private Component modeLabel() {
        return Translation.message(box2d ? "screen.cutscene_dialog_editor.mode_2d"
                : "screen.cutscene_dialog_editor.mode_3d");
    }

    private Component pauseLabel() {
        return Translation.message(pauseUntilClick ? "screen.cutscene_dialog_editor.pause_on"
                : "screen.cutscene_dialog_editor.pause_off");
    }

    private Component skippableLabel() {
        return Translation.message(skippable ? "screen.cutscene_dialog_editor.skip_on"
                : "screen.cutscene_dialog_editor.skip_off");
    }

    private Component effectLabel() {
        return Translation.message("screen.cutscene_dialog_editor.effect", letterEffect);
    }

    private Component decisionsLabel() {
        return workingChoices.isEmpty()
                ? Translation.message("screen.cutscene_dialog_editor.decisions")
                : Translation.message("screen.cutscene_dialog_editor.decisions_count", workingChoices.size());
    }

    /**
     * Returns the entry after current in TextEffectRegister.SELECTABLE, compared
     * case-insensitively, wrapping from the last entry to the first; a value not in the array
     * counts as index 0, so the result is the second entry.
     */
    private String cycleEffect(String current) {
        String[] values = TextEffectRegister.SELECTABLE;
        int i = 0;
        for (int j = 0; j < values.length; j++) {
            if (values[j].equalsIgnoreCase(current)) {
                i = j;
                break;
            }
        }
        return values[(i + 1) % values.length];
    }

    private void save() {
        commit();
        dialog.setText(currentText);
        // Seconds back to ticks, rounded, with a minimum of 1: 2.5 s gives 50 ticks, while 0 or a
        // negative duration gives 1.
        dialog.setDurationTicks(Math.max(1, Math.round(currentDurationSecs * 20.0f)));
        dialog.setBox2d(box2d);
        dialog.setPauseUntilClick(pauseUntilClick);
        dialog.setSkippable(skippable);
        dialog.setLetterEffect(letterEffect);
        // The working list instance itself is handed to the dialog here.
        dialog.setChoices(workingChoices);
        dialog.getDialogData().copyFrom(working);

        // A new dialog reaches the editor only at this point, so cancelling a new one leaves
        // nothing behind; an existing dialog was changed in place and only needs pushing.
        if (isNew) {
            editor.addDialog(dialog);
        } else {
            editor.pushDialogs();
        }
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_86600_() {
        advancedPanel.tick();
        // The boxes are null until m_7856_ has run, hence the check.
        for (EditBox box : new EditBox[]{textBox, durationBox, cxBox, cyBox, czBox, csBox}) {
            if (box != null) box.m_94120_();
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Field captions, drawn in gray.
        graphics.m_280614_(f_96547_, m_96636_(), rightX, 20, 0xFFFFFFFF, false);

        graphics.m_280614_(f_96547_, Translation.message("screen.cutscene_dialog_editor.text"),
                rightX, TEXT_Y - 10, 0xFFBBBBBB, false);
        graphics.m_280614_(f_96547_, Translation.message("screen.cutscene_dialog_editor.coords"),
                rightX, COORD_Y - 10, 0xFFBBBBBB, false);
        // caption to the right of the duration box
        graphics.m_280614_(f_96547_, Translation.message("screen.cutscene_dialog_editor.duration"),
                rightX + 60, 104, 0xFFBBBBBB, false);

        advancedPanel.render(graphics, mouseX, mouseY);
        renderPreview(graphics);
    }

    /** Draws a live preview of the dialog box below the controls, using the working style. */
    private void renderPreview(GuiGraphics graphics) {
        int py = 196;
        graphics.m_280614_(f_96547_, Translation.message("screen.cutscene_dialog_editor.preview"),
                rightX, py - 11, 0xFF888888, false);

        // Empty text is replaced by a placeholder, so the preview box still has content to size
        // itself by.
        String text = currentText.isEmpty()
                ? Translation.message("screen.cutscene_dialog_editor.preview_placeholder").getString()
                : currentText;
        // The wrap width comes from the style's box width, with a minimum of 20 pixels.
        int wrap = Math.max(20, (int) working.getWidth());
        List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(text), wrap);
        int padX = (int) working.getPaddingX();
        int padY = (int) working.getPaddingY();
        int lineH = f_96547_.f_92713_ + (int) working.getLineGap();
        int innerW = wrap + padX * 2;
        // The last line has no gap below it: 2 lines with f_92713_ of 9, a gap of 2 and padY of 4
        // give 2 * 11 - 2 + 8 = 28; with no lines, space for one line is still reserved.
        int innerH = Math.max(lines.size(), 1) * lineH - (int) working.getLineGap() + padY * 2;

        int bx = rightX;
        int by = py;
        graphics.m_280509_(bx, by, bx + innerW, by + innerH, working.getBackgroundColor());
        int ty = by + padY;
        for (FormattedCharSequence line : lines) {
            int lw = f_96547_.m_92724_(line);
            int tx = bx + padX;
            // LEFT and any other value keep the padded left edge; CENTER centres in the full inner
            // width, ignoring padding; RIGHT keeps padX from the right edge.
            switch (working.getTextAlignment()) {
                case CENTER -> tx = bx + (innerW - lw) / 2;
                case RIGHT -> tx = bx + innerW - padX - lw;
                default -> {}
            }
            graphics.m_280649_(f_96547_, line, tx, ty, working.getTextColor(), working.isTextShadow());
            ty += lineH;
        }
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // the style panel sees every key first and keeps it while one of its boxes is focused
        advancedPanel.keyPressed(key, scan, modifiers);
        if (advancedPanel.isAnyBoxFocused()) return true;
        return super.m_7933_(key, scan, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Typed characters go to the style panel only while one of its boxes is focused; otherwise
        // this screen's own boxes receive them.
        if (advancedPanel.isAnyBoxFocused()) {
            advancedPanel.charTyped(codePoint, modifiers);
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Cancel returns without commit or save, so the dialog keeps its values and a new dialog
        // is never added.
        f_96541_.m_91152_(parent);
    }
}
