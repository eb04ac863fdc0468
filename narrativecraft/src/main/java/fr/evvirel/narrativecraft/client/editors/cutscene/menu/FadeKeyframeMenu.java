/*
 * Shows the properties of a single fade keyframe as three stacked rows: a button that toggles the
 * direction, a button that toggles the colour, and a text field for the duration in ticks.
 * Direction and colour are copied into fields of the menu when the content is built, toggled there
 * by the buttons, and written back to the keyframe only when applyChanges runs. The duration is
 * held as text in the field and parsed only at that point as well. Mouse clicks reach both
 * buttons, while drags, typed characters and key presses are forwarded only to the duration field
 * and only while it has focus.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.menu;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.KeyframeMenu;
import fr.evvirel.narrativecraft.compat.DeltaTracker;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.FadeKeyframe;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** Properties panel for the fade-in/out keyframe. */
public class FadeKeyframeMenu extends KeyframeMenu<FadeKeyframe> {

    /**
     * Row layout constants: each row is a label strip, a widget and a gap, 8 + 14 + 4 = 26 pixels
     * in total.
     */
    private static final int LABEL_HEIGHT = 8;
    private static final int FIELD_HEIGHT = 14;
    private static final int GAP = 4;

    private Button directionButton;
    private Button colorButton;
    private EditBox fieldDuration;

    /**
     * Working copies edited by the buttons; the keyframe keeps its old values until applyChanges.
     */
    private boolean fadeOut;
    private boolean white;

    public FadeKeyframeMenu(FadeKeyframe keyframe) {
        super(keyframe);
    }

    @Override
    protected void initContent() {
        // Loaded before the buttons are built because their first labels are computed from these
        // copies.
        this.fadeOut = keyframe.isFadeOut();
        this.white = keyframe.isWhite();

        int fieldWidth = 100;
        this.directionButton = Button.m_253074_(directionLabel(), b -> {
                    // Each press flips the working copy and rebuilds the label text so the button
                    // shows the new state.
                    fadeOut = !fadeOut;
                    directionButton.m_93666_(directionLabel());
                })
                .m_253046_(fieldWidth, FIELD_HEIGHT)
                .m_253136_();
        this.colorButton = Button.m_253074_(colorLabel(), b -> {
                    white = !white;
                    colorButton.m_93666_(colorLabel());
                })
                .m_253046_(fieldWidth, FIELD_HEIGHT)
                .m_253136_();
        this.fieldDuration =
                new EditBox(Minecraft.m_91087_().f_91062_, 0, 0, fieldWidth, FIELD_HEIGHT, Component.m_237119_());
        // Fills the field with the current duration so applying without editing keeps the same
        // value.
        fieldDuration.m_94144_(String.valueOf(keyframe.getDurationTicks()));
    }

    private Component directionLabel() {
        return Component.m_237113_(fadeOut ? "Direction: OUT" : "Direction: IN");
    }

    private Component colorLabel() {
        return Component.m_237113_(white ? "Colour: WHITE" : "Colour: BLACK");
    }

    @Override
    protected int getContentHeight() {
        // Three rows of 26 pixels each give a content height of 78.
        return (LABEL_HEIGHT + FIELD_HEIGHT + GAP) * 3;
    }

    @Override
    protected void renderContent(
            GuiGraphics graphics, DeltaTracker delta, int x, int y, int contentWidth, int mouseX, int mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        int rowY = y;

        // Each label is drawn 2 pixels above the row top, and its widget is placed LABEL_HEIGHT
        // below the row top; the row position then advances by one full row.
        graphics.m_280488_(font, "Direction", x, rowY - 2, 0xFFAAAAAA);
        directionButton.m_264152_(x, rowY + LABEL_HEIGHT);
        directionButton.m_88315_(graphics, mouseX, mouseY, delta.getGameTimeDeltaTicks());
        rowY += LABEL_HEIGHT + FIELD_HEIGHT + GAP;

        graphics.m_280488_(font, "Colour", x, rowY - 2, 0xFFAAAAAA);
        colorButton.m_264152_(x, rowY + LABEL_HEIGHT);
        colorButton.m_88315_(graphics, mouseX, mouseY, delta.getGameTimeDeltaTicks());
        rowY += LABEL_HEIGHT + FIELD_HEIGHT + GAP;

        graphics.m_280488_(font, "Duration (ticks)", x, rowY - 2, 0xFFAAAAAA);
        fieldDuration.m_264152_(x, rowY + LABEL_HEIGHT);
        // The field is created 100 pixels wide, but each frame it is resized to the full content
        // width.
        fieldDuration.m_93674_(contentWidth);
        fieldDuration.m_88315_(graphics, mouseX, mouseY, delta.getGameTimeDeltaTicks());
    }

    @Override
    protected void onContentMouseClicked(
            double mouseX, double mouseY, int button, boolean isDoubleClick, int contentX, int contentY, int contentWidth) {
        // Both buttons receive every click and test the position themselves.
        directionButton.m_6375_(mouseX, mouseY, button);
        colorButton.m_6375_(mouseX, mouseY, button);
        // Bounds test against the field's position and size as last rendered, so the field takes
        // focus only when the click lands inside it and loses focus when the click falls
        // elsewhere.
        boolean hovered = mouseX >= fieldDuration.m_252754_()
                && mouseX < fieldDuration.m_252754_() + fieldDuration.m_5711_()
                && mouseY >= fieldDuration.m_252907_()
                && mouseY < fieldDuration.m_252907_() + fieldDuration.m_93694_();
        fieldDuration.m_93692_(hovered);
        if (hovered) fieldDuration.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags, characters and keys are passed on only while the duration field has focus, so
        // typing does nothing after a click outside it.
        if (fieldDuration.m_93696_()) {
            fieldDuration.m_7979_(mouseX, mouseY, button, dragX, dragY);
        }
    }

    @Override
    public void charTyped(char codePoint, int modifiers) {
        if (fieldDuration.m_93696_()) fieldDuration.m_5534_(codePoint, modifiers);
    }

    @Override
    public void keyPressed(int keyCode, int scanCode, int modifiers) {
        if (fieldDuration.m_93696_()) fieldDuration.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    protected void applyChanges() {
        // Direction and colour are written first, so they are saved even when the duration text
        // cannot be parsed.
        keyframe.setFadeOut(fadeOut);
        keyframe.setWhite(white);
        try {
            // Surrounding spaces are trimmed before parsing; text that is not an integer,
            // including an empty field, leaves the keyframe's duration as it was.
            keyframe.setDurationTicks(Integer.parseInt(fieldDuration.m_94155_().trim()));
        } catch (NumberFormatException ignored) {
        }
    }
}
