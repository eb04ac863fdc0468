/*
 * Builds a column of labelled text boxes and toggle buttons for one dialog's style and writes each
 * edit straight into that dialog's data, then passes the data to the preview. setData rebuilds
 * every row, so it has to come before anything is drawn; render does nothing until then or while
 * the panel is hidden. mouseClicked routes a click to the first widget that takes it and moves
 * focus to that widget if it is a text box. Key presses and typed characters then go to the
 * focused box.
 */
package fr.evvirel.narrativecraft.client.editors.widgets;

import fr.evvirel.narrativecraft.dialog.DialogData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * The style column of a dialog editor: colours, box width, padding, line gap and letter spacing
 * as text boxes, then the shadow, tail and alignment toggles. Each valid edit goes straight into
 * the dialog data and on to the preview; text that doesn't parse leaves the value unchanged.
 */
public class DialogSetupAdvancedPanel {

    private static final int X = 6;
    private static final int Y = 30;
    private static final int WIDTH = 170;
    /**
     * Vertical step between rows. Each text box is 16 pixels high and each button 18.
     */
    private static final int ROW = 22;

    private final DialogPreviewPanel preview;
    /**
     * boxes and labels are filled together, so the same index gives a box and its label. widgets
     * holds the boxes and buttons in the order they were built.
     */
    private final List<EditBox> boxes = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private DialogFieldSet fieldSet = DialogFieldSet.ALL;
    private DialogData data;
    /**
     * Gates render, mouseClicked and isAnyBoxFocused.
     */
    private boolean visible;

    public DialogSetupAdvancedPanel(DialogPreviewPanel preview) {
        this.preview = preview;
    }

    public void setFieldSet(DialogFieldSet fieldSet) {
        this.fieldSet = fieldSet;
    }

    /** Builds the rows for {@code data}, which every edit then changes in place. */
    public void setData(DialogData data) {
        this.data = data;
        // Cleared first so that calling setData again replaces the rows instead of adding a second
        // set.
        boxes.clear();
        labels.clear();
        widgets.clear();
        Font font = Minecraft.m_91087_().f_91062_;
        int y = Y;
        // Parsed as unsigned hex, so "FF202020", which is above Integer.MAX_VALUE, still fits in
        // an int. Text that doesn't parse throws NumberFormatException, which the box catches.
        y = box(font, y, "Text color", hex(data.getTextColor()), s -> Integer.parseUnsignedInt(s, 16), data::setTextColor, 16);
        y = box(font, y, "Background", hex(data.getBackgroundColor()), s -> Integer.parseUnsignedInt(s, 16), data::setBackgroundColor, 16);
        // fmt prints with two decimals and a dot, so the shown text parses back through
        // Float.parseFloat.
        y = box(font, y, "Width", fmt(data.getWidth()), Float::parseFloat, data::setWidth, 10);
        y = box(font, y, "Padding X", fmt(data.getPaddingX()), Float::parseFloat, data::setPaddingX, 10);
        y = box(font, y, "Padding Y", fmt(data.getPaddingY()), Float::parseFloat, data::setPaddingY, 10);
        y = box(font, y, "Line gap", fmt(data.getLineGap()), Float::parseFloat, data::setLineGap, 10);
        y = box(font, y, "Letter spacing", fmt(data.getLetterSpacing()), Float::parseFloat, data::setLetterSpacing, 10);
        // (170 - 4) / 2 = 83: two buttons of 83 with a 4-pixel gap fill the 170-pixel column.
        int half = (WIDTH - 4) / 2;
        // Each press flips the flag, relabels the button from the new value, then refreshes the
        // preview.
        widgets.add(Button.m_253074_(toggleLabel("Shadow", data.isTextShadow()), b -> {
            data.setTextShadow(!data.isTextShadow());
            b.m_93666_(toggleLabel("Shadow", data.isTextShadow()));
            preview.update(data);
        }).m_252987_(X, y, half, 18).m_253136_());
        widgets.add(Button.m_253074_(toggleLabel("Tail", data.isTailVisible()), b -> {
            data.setTailVisible(!data.isTailVisible());
            b.m_93666_(toggleLabel("Tail", data.isTailVisible()));
            preview.update(data);
        }).m_252987_(X + half + 4, y, half, 18).m_253136_());
        widgets.add(Button.m_253074_(alignLabel(), b -> {
            DialogData.TextAlignment[] all = DialogData.TextAlignment.values();
            // Cycles through the alignments by ordinal and wraps from the last back to the first.
            data.setTextAlignment(all[(data.getTextAlignment().ordinal() + 1) % all.length]);
            b.m_93666_(alignLabel());
            preview.update(data);
        }).m_252987_(X, y + ROW, WIDTH, 18).m_253136_());
    }

    /** A labelled text box whose parsed value is handed to {@code setter}. */
    private <T> int box(Font font, int y, String label, String value, Function<String, T> parse, Consumer<T> setter, int maxLength) {
        // Fixed label column: the box starts 80 pixels in and is 170 - 80 = 90 pixels wide.
        int labelWidth = 80;
        EditBox box = new EditBox(font, X + labelWidth, y, WIDTH - labelWidth, 16, Component.m_237113_(label));
        box.m_94199_(maxLength);
        box.m_94144_(value);
        // Runs on every change to the text, so each keystroke that leaves a parsable value updates
        // the data and the preview at once.
        box.m_94151_(text -> {
            try {
                setter.accept(parse.apply(text.trim()));
                preview.update(data);
            } catch (NumberFormatException ignored) {
                // Kept as typed until it parses.
            }
        });
        boxes.add(box);
        labels.add(label);
        widgets.add(box);
        // Next row's y. The seven boxes end at 30 + 7 × 22 = 184, where the toggles go; the align
        // button goes at 206.
        return y + ROW;
    }

    private static String hex(int argb) {
        // Eight digits with leading zeros, so 0x00FFFFFF shows as "00FFFFFF" and parses back to
        // the same value.
        return String.format("%08X", argb);
    }

    private static String fmt(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static Component toggleLabel(String name, boolean on) {
        return Component.m_237113_(name + ": " + (on ? "ON" : "OFF"));
    }

    private Component alignLabel() {
        return Component.m_237113_("Align: " + data.getTextAlignment().name().toLowerCase(Locale.ROOT));
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void tick() {
        for (EditBox box : boxes) box.m_94120_();
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!visible || data == null) return;
        Font font = Minecraft.m_91087_().f_91062_;
        // Backdrop for nine rows (seven boxes, the toggle row and the align row), from y 24 to 30
        // + 22 × 9 + 2 = 230.
        graphics.m_280509_(X - 4, Y - 6, X + WIDTH + 4, Y + ROW * 9 + 2, 0xC0101010);
        for (int i = 0; i < boxes.size(); i++) {
            // Drawn 4 pixels below the box top to sit inside the 16-pixel box.
            graphics.m_280056_(font, labels.get(i), X, boxes.get(i).m_252907_() + 4, 0xFFBBBBBB, false);
        }
        for (AbstractWidget widget : widgets) widget.m_88315_(graphics, mouseX, mouseY, 0);
    }

    /** A click on one of the panel's widgets is taken, and focuses the box it lands on. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible) return false;
        boolean taken = false;
        for (AbstractWidget widget : widgets) {
            // After a widget takes the click, the rest aren't asked but still lose focus. Only a
            // text box that was hit gains focus, so clicking a button unfocuses every box.
            boolean hit = !taken && widget.m_6375_(mouseX, mouseY, button);
            widget.m_93692_(hit && widget instanceof EditBox);
            taken |= hit;
        }
        return taken;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        for (EditBox box : boxes) {
            // mouseClicked leaves at most one box focused, so the first focused box found gets the
            // key.
            if (box.m_93696_()) return box.m_7933_(keyCode, scanCode, modifiers);
        }
        return false;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        for (EditBox box : boxes) {
            if (box.m_93696_()) return box.m_5534_(codePoint, modifiers);
        }
        return false;
    }

    public boolean isAnyBoxFocused() {
        return visible && boxes.stream().anyMatch(EditBox::m_93696_);
    }
}
