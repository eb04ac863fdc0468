/*
 * Builds the editing panel for an impact keyframe: three text fields for intensity, duration in
 * ticks and RGB color, plus an ImpactPresetDropdown for the preset. initContent fills the widgets
 * from the keyframe, and renderContent lays them out top to bottom on every frame. The click
 * handler uses those last-drawn positions to decide which field gets focus. Keys, characters and
 * drags go only to focused fields, and applyChanges parses the text back into the keyframe,
 * keeping the old value for any field that does not parse.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.menu;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.KeyframeMenu;
import fr.evvirel.narrativecraft.compat.DeltaTracker;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.ImpactKeyframe;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class ImpactKeyframeMenu extends KeyframeMenu<ImpactKeyframe> {

    /**
     * Row metrics shared by getContentHeight and renderContent; changing one without the other
     * makes the reported height disagree with what is drawn.
     */
    private static final int LABEL_HEIGHT = 7;
    private static final int FIELD_HEIGHT = 12;
    private static final int GAP = 4;

    private EditBox fieldIntensity;
    private EditBox fieldDuration;
    private EditBox fieldColor;
    private ImpactPresetDropdown presetDropdown;

    public ImpactKeyframeMenu(ImpactKeyframe keyframe) {
        super(keyframe);
    }

    @Override
    protected void initContent() {
        int fieldWidth = 100;
        fieldIntensity = new EditBox(Minecraft.m_91087_().f_91062_, 0, 0, fieldWidth, FIELD_HEIGHT, Component.m_237119_());
        // Locale.US keeps the decimal separator a dot whatever the user's locale, so the text
        // stays readable by Float.parseFloat in applyChanges; 0.5 is written as "0.50".
        fieldIntensity.m_94144_(String.format(Locale.US, "%.2f", keyframe.getIntensity()));
        fieldDuration = new EditBox(Minecraft.m_91087_().f_91062_, 0, 0, fieldWidth, FIELD_HEIGHT, Component.m_237119_());
        fieldDuration.m_94144_(String.valueOf(keyframe.getDurationTicks()));
        fieldColor = new EditBox(Minecraft.m_91087_().f_91062_, 0, 0, fieldWidth, FIELD_HEIGHT, Component.m_237119_());
        // Only the low 24 bits are written as six hex digits, so the alpha byte is dropped:
        // 0xFF3366CC becomes "3366CC". applyChanges adds an opaque alpha back.
        fieldColor.m_94144_(String.format("%06X", keyframe.getColor() & 0xFFFFFF));
        presetDropdown = new ImpactPresetDropdown(keyframe.getPreset());
    }

    @Override
    protected int getContentHeight() {
        // Three label-plus-field rows, each followed by a gap, give (7 + 12) * 3 + 4 * 3 = 69.
        // Adding the preset label and a closed dropdown of height 12 makes 88, and opening the
        // dropdown makes the content taller.
        int rows = (LABEL_HEIGHT + FIELD_HEIGHT) * 3 + GAP * 3;
        return rows + LABEL_HEIGHT + presetDropdown.getHeight();
    }

    @Override
    protected void renderContent(
            GuiGraphics graphics,
            DeltaTracker deltaTracker,
            int x,
            int y,
            int contentWidth,
            int mouseX,
            int mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        // rowY advances by one full row (7 + 12 + 4 = 23) after each field, matching the row sum
        // in getContentHeight.
        int rowY = y;

        graphics.m_280488_(font, "Intensity (0-1)", x, rowY - 2, 0xFFAAAAAA);
        // Fields are repositioned and resized on every render so they follow the panel; focusIf
        // hit-tests against these last-drawn bounds, so a click before the first render sees the
        // initial zero position.
        placeField(fieldIntensity, x, rowY + LABEL_HEIGHT, contentWidth);
        fieldIntensity.m_88315_(graphics, mouseX, mouseY, deltaTracker.getGameTimeDeltaTicks());
        rowY += LABEL_HEIGHT + FIELD_HEIGHT + GAP;

        graphics.m_280488_(font, "Duration (ticks)", x, rowY - 2, 0xFFAAAAAA);
        placeField(fieldDuration, x, rowY + LABEL_HEIGHT, contentWidth);
        fieldDuration.m_88315_(graphics, mouseX, mouseY, deltaTracker.getGameTimeDeltaTicks());
        rowY += LABEL_HEIGHT + FIELD_HEIGHT + GAP;

        graphics.m_280488_(font, "Color (RRGGBB)", x, rowY - 2, 0xFFAAAAAA);
        placeField(fieldColor, x, rowY + LABEL_HEIGHT, contentWidth);
        fieldColor.m_88315_(graphics, mouseX, mouseY, deltaTracker.getGameTimeDeltaTicks());
        rowY += LABEL_HEIGHT + FIELD_HEIGHT + GAP;

        graphics.m_280488_(font, "Preset", x, rowY - 2, 0xFFAAAAAA);
        presetDropdown.setPosition(x, rowY + LABEL_HEIGHT);
        presetDropdown.setWidth(contentWidth);
        presetDropdown.render(graphics, mouseX, mouseY);
    }

    private static void placeField(EditBox field, int x, int y, int width) {
        field.m_264152_(x, y);
        field.m_93674_(width);
    }

    @Override
    protected void onContentMouseClicked(double mouseX, double mouseY, int button, boolean isDoubleClick, int contentX, int contentY, int contentWidth) {
        // The dropdown sees the click first; when it takes it, every text field loses focus so
        // later keys are not sent to a field.
        if (presetDropdown.mouseClicked(mouseX, mouseY, button)) {
            blurAll();
            return;
        }

        // Any click the dropdown did not take closes its list.
        presetDropdown.close();

        // Each field is focused only if the click lands inside it and unfocused otherwise, so a
        // click on empty space leaves no field focused.
        focusIf(fieldIntensity, mouseX, mouseY, button);
        focusIf(fieldDuration, mouseX, mouseY, button);
        focusIf(fieldColor, mouseX, mouseY, button);
    }

    private void focusIf(EditBox field, double mouseX, double mouseY, int button) {
        // Half-open bounds: a click exactly on the right or bottom edge counts as outside.
        boolean hovered = mouseX >= field.m_252754_()
                && mouseX < field.m_252754_() + field.m_5711_()
                && mouseY >= field.m_252907_()
                && mouseY < field.m_252907_() + field.m_93694_();
        field.m_93692_(hovered);
        if (hovered) {
            field.m_6375_(mouseX, mouseY, button);
        }
    }

    private void blurAll() {
        fieldIntensity.m_93692_(false);
        fieldDuration.m_93692_(false);
        fieldColor.m_93692_(false);
    }

    @Override
    public void mouseScrolled(double scrollY) {
        presetDropdown.mouseScrolled(scrollY);
    }

    @Override
    public void mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // All three fields are checked; since the rows do not overlap, a click focuses at most the
        // one under the pointer.
        if (fieldIntensity.m_93696_()) {
            fieldIntensity.m_7979_(mouseX, mouseY, button, dragX, dragY);
        }
        if (fieldDuration.m_93696_()) {
            fieldDuration.m_7979_(mouseX, mouseY, button, dragX, dragY);
        }
        if (fieldColor.m_93696_()) {
            fieldColor.m_7979_(mouseX, mouseY, button, dragX, dragY);
        }
    }

    @Override
    public void charTyped(char codePoint, int modifiers) {
        if (fieldIntensity.m_93696_()) {
            fieldIntensity.m_5534_(codePoint, modifiers);
        }
        if (fieldDuration.m_93696_()) {
            fieldDuration.m_5534_(codePoint, modifiers);
        }
        if (fieldColor.m_93696_()) {
            fieldColor.m_5534_(codePoint, modifiers);
        }
    }

    @Override
    public void keyPressed(int keyCode, int scanCode, int modifiers) {
        if (fieldIntensity.m_93696_()) {
            fieldIntensity.m_7933_(keyCode, scanCode, modifiers);
        }
        if (fieldDuration.m_93696_()) {
            fieldDuration.m_7933_(keyCode, scanCode, modifiers);
        }
        if (fieldColor.m_93696_()) {
            fieldColor.m_7933_(keyCode, scanCode, modifiers);
        }
    }

    @Override
    protected void applyChanges() {
        // Each field is parsed on its own, so invalid text in one leaves only that keyframe value
        // unchanged while the others still apply.
        try {
            keyframe.setIntensity(Float.parseFloat(fieldIntensity.m_94155_()));
        } catch (NumberFormatException ignored) {
        }
        try {
            keyframe.setDurationTicks(Integer.parseInt(fieldDuration.m_94155_().trim()));
        } catch (NumberFormatException ignored) {
        }
        try {
            // The parsed hex is masked to 24 bits and given full alpha: "ff8800" gives 0xFFFF8800,
            // and "1ff8800" also gives 0xFFFF8800 after the mask. Text outside int range, such as
            // "FFFFFFFF", throws and keeps the old color.
            keyframe.setColor(0xFF000000 | (Integer.parseInt(fieldColor.m_94155_().trim(), 16) & 0xFFFFFF));
        } catch (NumberFormatException ignored) {
        }
        // The preset has no parse step and is written back on every apply.
        keyframe.setPreset(presetDropdown.getSelected());
    }
}
