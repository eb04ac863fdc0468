/*
 * Lists an interaction editor's points as scrollable rows. Each row edits its point in place: the
 * stitch box writes on every keystroke, and the toggle and remove buttons change the point or the
 * editor's list and rebuild. Rebuilding clears the widgets and reruns init, which re-clamps the
 * scroll offset to the current point count. Save and Quit hand off to the editor.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.interaction;

import fr.evvirel.narrativecraft.client.editors.interaction.ClientInteractionMakerEditorMaker;
import fr.evvirel.narrativecraft.narrative.interaction.InteractionPoint;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The interaction editor's points, one row each: its stitch, its one-time flag, its icon and remove; above them a
 * point is added where the narrator stands, below them the points are saved or the editor is left. Closing the
 * screen keeps the editor, so the narrator can walk elsewhere and open it again with the use key.
 */
public class InteractionEditorScreen extends AbstractInteractionIconScreen {

    private static final int STITCH_WIDTH = 100;
    private static final int ONE_TIME_WIDTH = 60;
    /**
     * Top of the first point row, below the title and the add button at y 28.
     */
    private static final int LIST_START_Y = 56;

    private final ClientInteractionMakerEditorMaker editor;
    /**
     * Index of the first point shown; it persists across rebuilds and is clamped in init.
     */
    private int scrollOffset;

    public InteractionEditorScreen(ClientInteractionMakerEditorMaker editor) {
        super(Component.m_237113_(editor.getInteraction().getName()));
        this.editor = editor;
    }

    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;
        m_142416_(Button.m_253074_(Translation.message("screen.interaction.add_point"), b -> {
            editor.addPointHere();
            rebuild();
        }).m_252987_(centerX - 100, 28, 200, FIELD_HEIGHT).m_253136_());

        List<InteractionPoint> points = editor.getPoints();
        // How many rows fit between y 56 and 32 pixels above the bottom, and never fewer than one.
        int rows = Math.max(1, (this.f_96544_ - LIST_START_Y - 32) / (FIELD_HEIGHT + GAP));
        // Clamped so the last page is full: with 10 points and 6 rows the offset stays within 0 to
        // 4. With fewer points than rows it is 0, and a removal that shortens the list pulls it
        // back.
        scrollOffset = Mth.m_14045_(scrollOffset, 0, Math.max(0, points.size() - rows));
        for (int i = scrollOffset; i < Math.min(points.size(), scrollOffset + rows); i++) {
            // Rows are placed relative to the window, so the first visible point always sits at
            // LIST_START_Y.
            addRow(LIST_START_Y + (i - scrollOffset) * (FIELD_HEIGHT + GAP), points.get(i));
        }

        int bottom = this.f_96544_ - 26;
        m_142416_(Button.m_253074_(Translation.message("screen.confirm.save"), b -> editor.save())
                .m_252987_(centerX - 100, bottom, 98, FIELD_HEIGHT).m_253136_());
        m_142416_(Button.m_253074_(Translation.message("screen.interaction.quit"), b -> editor.quit())
                .m_252987_(centerX + 2, bottom, 98, FIELD_HEIGHT).m_253136_());
    }

    /** Stitch, one-time flag, icon and remove: 100 + 4 + 60 + 4 + 200 + 4 + 20 pixels, centred. */
    private void addRow(int y, InteractionPoint point) {
        int x = this.f_96543_ / 2 - (STITCH_WIDTH + ONE_TIME_WIDTH + FIELD_WIDTH + 20 + 12) / 2;
        EditBox stitchBox = new EditBox(this.f_96547_, x, y, STITCH_WIDTH, FIELD_HEIGHT, Translation.message("screen.interaction.stitch"));
        stitchBox.m_257771_(Translation.message("screen.interaction.stitch"));
        stitchBox.m_94144_(point.getStitch());
        // Each keystroke writes the stitch straight into the point; Save is what hands the points
        // on.
        stitchBox.m_94151_(point::setStitch);
        m_142416_(stitchBox);
        x += STITCH_WIDTH + 4;
        m_142416_(Button.m_253074_(toggleLabel("screen.interaction.one_time", point.isOneTime()), b -> {
            // Rebuilt so the toggle's label shows the new flag.
            point.setOneTime(!point.isOneTime());
            rebuild();
        }).m_252987_(x, y, ONE_TIME_WIDTH, FIELD_HEIGHT).m_253136_());
        x += ONE_TIME_WIDTH + 4;
        addIconControls(x, y, point.getIcon(), null);
        m_142416_(Button.m_253074_(Component.m_237113_("\u2716"), b -> {
            // Removes the point from the editor's own list; the rebuild then re-clamps the offset.
            editor.getPoints().remove(point);
            rebuild();
        }).m_252987_(x + FIELD_WIDTH + 4, y, 20, FIELD_HEIGHT).m_253136_());
    }

    /**
     * Every widget is recreated from the editor's current state, so an edit box loses its focus
     * and cursor.
     */
    private void rebuild() {
        this.m_169413_();
        m_7856_();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollDelta) {
        // Each wheel event moves one row whatever its size, and scrolling up lowers the offset;
        // init clamps any overshoot.
        scrollOffset -= (int) Math.signum(scrollDelta);
        rebuild();
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The title is drawn after the widgets, on top of them.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280653_(this.f_96547_, this.m_96636_(), this.f_96543_ / 2, 12, -1);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
