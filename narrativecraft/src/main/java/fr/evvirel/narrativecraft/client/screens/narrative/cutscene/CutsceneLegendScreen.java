/*
 * Shows a fixed help text for the cutscene editor as four tabbed sections, each a list of entries
 * with a label, an optional colour swatch and a wrapped description. The layout pass builds one
 * FlatButton per tab plus a Close button, and records the panel and content bounds that scrolling
 * and drawing read later. Rows are not widgets. Each frame, the render method walks the active
 * section's entries, wraps each description to the same width rowHeight uses, and offsets them by
 * the scroll value, which the mouse wheel changes and maxScroll bounds.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.editors.widgets.FlatButton;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * The editor legend: what every button does and every colour in the timeline means.
 * <p>
 * One topic holds the whole screen at a time - a tab per thing to learn.
 */
public class CutsceneLegendScreen extends Screen implements NarrativeCraftModalScreen {

    /**
     * A colour of 0 means no swatch: the name is drawn in the accent colour at the left edge. Any
     * other value draws a small square in that colour and indents the name by 11 pixels.
     */
    private record Entry(int color, String name, String description) {
    }

    /**
     * tab is the button caption; entries are drawn in array order.
     */
    private record Section(String tab, Entry[] entries) {
    }

    private static final Entry[] TOP_BAR = {
            new Entry(0, "\u2716", "Leaves the editor. It asks first whether you want to save."),
            new Entry(0, "\ue200", "Saves the cutscene right now. Ctrl+S does the same."),
            new Entry(0, "\u23F1", "Sets the total length in ticks. Only appears when the cutscene has no animation and no subscene."),
            new Entry(0, "I", "Item events: what each actor holds or uses, and on which frame."),
            new Entry(0, "B", "Block displays: blocks that appear, move, rotate or vanish during the cutscene."),
            new Entry(0, "P", "Poses: moves the head, the body and the limbs of an actor and stores pose keyframes."),
            new Entry(0, "O", "Eyes: expression, pupils and eyelids of each character."),
            new Entry(0, "D", "Dialogs: text boxes, who says them, and the branching choices."),
            new Entry(0, "R", "Particles: particle effects fired on a given frame."),
            new Entry(0, "J", "Item displays: items floating in the world."),
            new Entry(0, "Y", "Entities: extra mobs that exist only inside the cutscene."),
            new Entry(0, "\u2699", "Cutscene settings, including restoring the blocks broken while recording."),
            new Entry(0, "M", "Markers: named coloured flags on the timeline, to navigate long cutscenes."),
            new Entry(0, "V", "Video export to .minecraft/narrativecraft_render. No game sound - only the audio tracks you added."),
            new Entry(0, "?", "This help screen."),
            new Entry(0, "G", "Switches your game mode between spectator and creative."),
    };

    private static final Entry[] TIMELINE = {
            new Entry(0, "\u25B6 / \u23F8", "Plays or pauses the cutscene. The server drives the actors, so this also moves them."),
            new Entry(0, "+", "Adds a layer: camera, fov, fade or impact."),
            new Entry(0, "\u266A", "Adds an audio track."),
            new Entry(0, ">_", "Adds a command on the playhead. Right-click to manage or delete commands."),
            new Entry(0, "+ / \u00D7 (row)", "On each layer row: adds a keyframe on the playhead, or deletes that layer."),
            new Entry(0, "\u2B9D / \u2B9F", "Moves a layer up or down in the list."),
            new Entry(0, "Click", "Selects a keyframe and opens its menu (X, Y, Z, pitch, yaw, rotate, easing, camera preset)."),
            new Entry(0, "Shift + click", "Adds or removes a keyframe from the selection."),
            new Entry(0, "Drag", "Moves the selected keyframes along the timeline. On empty space it draws a selection box."),
            new Entry(0, "Alt + wheel", "Zooms the timeline in and out."),
            new Entry(0, "Wheel", "Scrolls the list of layers."),
            new Entry(0, "Drag playhead", "Scrubs the cutscene to any frame."),
            new Entry(0, "Drag a clip", "Moves an animation or subscene along the Clips row, unless it would overlap its character's other clips."),
    };

    /**
     * Only these entries carry a non-zero colour, so this is the one tab that draws swatches.
     */
    private static final Entry[] COLOURS = {
            new Entry(0xFF55E06A, "Limbs", "Pose keyframe: a limb, the head or the body was moved on that frame."),
            new Entry(0xFF9B4DE0, "Eyes", "Eye keyframe: expression, pupils or eyelids change on that frame."),
            new Entry(0xFFE066E0, "Block transform", "A placed block is moved, rotated or scaled from that frame."),
            new Entry(0xFF3DD6FF, "Blocks", "Block display: the bar shows how long the block stays visible."),
            new Entry(0xFFFFC83D, "Items", "The actor swaps or uses an item on that frame."),
            new Entry(0xFF8CFF6A, "ItemDisp", "Floating item display: the bar is its lifetime."),
            new Entry(0xFFE05555, "Entities", "An extra entity is spawned; the bar is how long it stays."),
            new Entry(0xFFFFA030, "Particles", "A particle effect fires on that frame."),
            new Entry(0xFFFF77AA, "Dialogs", "A dialog opens; the bar is how long it stays on screen."),
            new Entry(0xFF35D0F0, "Commands", "A command runs on that frame."),
            new Entry(0xFFFFD070, "Audio", "An audio clip; grey means the track is muted."),
            new Entry(0xFFFFFFFF, "Markers", "Your own timeline markers (button M). The colour is the one you picked."),
    };

    private static final Entry[] KEYS = {
            new Entry(0, "Ctrl + S", "Saves the cutscene."),
            new Entry(0, "Ctrl + Z", "Undoes the last change."),
            new Entry(0, "Ctrl + Y", "Redoes it."),
            new Entry(0, "Ctrl + C", "Copies the selected keyframes and markers."),
            new Entry(0, "Ctrl + V", "Pastes them on the playhead."),
            new Entry(0, "Delete", "Deletes everything that is selected."),
    };

    /**
     * Array order sets the tab order and the index stored in tab; the default tab 0 is Buttons.
     */
    private static final Section[] SECTIONS = {
            new Section("Buttons", TOP_BAR),
            new Section("Timeline", TIMELINE),
            new Section("Colours", COLOURS),
            new Section("Keys", KEYS),
    };

    private static final int PANEL_W = 380;
    private static final int LINE_H = 10;
    private static final int ROW_GAP = 3;
    private static final int GAP = 3;
    private static final int LABEL_W = 86;
    private static final int HEADER_H = 16;
    private static final int TAB_H = 14;

    /**
     * tab indexes SECTIONS. scroll is the pixel offset of the content and is kept between 0 and
     * maxScroll.
     */
    private int tab;
    private int scroll;
    /**
     * Only the layout pass writes these bounds. maxScroll, the wheel handler and rendering all
     * depend on them being set first.
     */
    private int panelTop;
    private int panelBottom;
    private int contentTop;
    private int contentBottom;

    public CutsceneLegendScreen() {
        super(Component.m_237113_("Cutscene editor help"));
    }

    @Override
    protected void m_7856_() {
        // Panel height follows the window up to 230, and shorter windows keep 10 pixels of margin
        // above and below.
        int panelH = Math.min(this.f_96544_ - 20, 230);
        this.panelTop = (this.f_96544_ - panelH) / 2;
        this.panelBottom = this.panelTop + panelH;
        int panelX = (this.f_96543_ - PANEL_W) / 2;

        // The tabs share the width with 3-pixel gaps: (380 - 9) / 4 = 92 each by integer division,
        // so the last tab ends at panelX + 377.
        int tabW = (PANEL_W - GAP * (SECTIONS.length - 1)) / SECTIONS.length;
        int tabY = this.panelTop + HEADER_H;
        for (int i = 0; i < SECTIONS.length; i++) {
            final int index = i;
            FlatButton tabButton = new FlatButton(
                    panelX + i * (tabW + GAP),
                    tabY,
                    tabW,
                    TAB_H,
                    Component.m_237113_(SECTIONS[i].tab()),
                    b -> {
                        // Switching tabs resets scroll to 0, since the new section has a different
                        // height. The layout then reruns so the highlighted tab changes.
                        this.tab = index;
                        this.scroll = 0;
                        this.m_169413_();
                        this.m_7856_();
                    });
            tabButton.highlighted(i == this.tab);
            this.m_142416_(tabButton);
        }

        // Content starts 6 pixels below the tab row, at panelTop + 36, and stops 6 pixels above
        // the close button. A 230-pixel panel leaves 230 - 36 - 23 = 171 pixels of visible rows.
        this.contentTop = tabY + TAB_H + 6;
        this.contentBottom = this.panelBottom - 14 - 9;

        FlatButton close = new FlatButton(panelX, this.panelBottom - 14 - 3, PANEL_W, 14,
                Component.m_237113_("Close"), b -> this.m_7379_());
        this.m_142416_(close);
        // Scroll is bounded again here, after contentTop and contentBottom are set, so a resize
        // that enlarges the content area cannot leave the view past the end.
        this.scroll = Mth.m_14045_(this.scroll, 0, this.maxScroll());
    }

    /** Height of one row: the wrapped description plus the row gap. */
    private int rowHeight(Entry entry) {
        // This must stay in step with the render loop, which advances y by lines * LINE_H +
        // ROW_GAP in the same way; otherwise maxScroll would not match what is drawn.
        return this.descriptionLines(entry).size() * LINE_H + ROW_GAP;
    }

    private List<FormattedCharSequence> descriptionLines(Entry entry) {
        // The wrap width is the panel minus the 86-pixel label column and 4 pixels, giving 290.
        // Both height measurement and drawing call this, so they wrap identically.
        return this.f_96547_.m_92923_(Component.m_237113_(entry.description()), PANEL_W - LABEL_W - 4);
    }

    private int contentHeight() {
        int total = 0;
        // Only the active section counts, so each tab has its own scroll range.
        for (Entry entry : SECTIONS[this.tab].entries()) {
            total += rowHeight(entry);
        }
        return total;
    }

    private int maxScroll() {
        // Example: entries totalling 220 pixels in a 171-pixel content area allow 49 pixels of
        // scroll; content that fits gives 0.
        return Math.max(0, this.contentHeight() - (this.contentBottom - this.contentTop));
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // One wheel step (delta 1) moves 20 pixels, and a positive delta lowers the offset. The
        // event is always reported as handled.
        this.scroll = Mth.m_14045_(this.scroll - (int) (delta * LINE_H * 2), 0, this.maxScroll());
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int panelX = (this.f_96543_ - PANEL_W) / 2;
        // The panel background, top edge and title are drawn before the superclass pass so the tab
        // and close buttons land over them.
        graphics.m_280509_(panelX - 3, this.panelTop, panelX + PANEL_W + 3, this.panelBottom, 0xF01A1C21);
        graphics.m_280509_(panelX - 3, this.panelTop, panelX + PANEL_W + 3, this.panelTop + 1, 0xFF3C93C9);
        graphics.m_280653_(this.f_96547_, this.m_96636_(), this.f_96543_ / 2, this.panelTop + 5, 0xFFE6E8EC);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // The rows are drawn between m_280588_, called with the content rectangle, and m_280618_
        // after the loop.
        graphics.m_280588_(panelX, this.contentTop, panelX + PANEL_W, this.contentBottom);
        // The first row starts at contentTop, shifted up by the scroll offset.
        int y = this.contentTop - this.scroll;
        for (Entry entry : SECTIONS[this.tab].entries()) {
            List<FormattedCharSequence> lines = this.descriptionLines(entry);
            // Rows lying wholly above or below the content area are skipped, but y still advances
            // past them at the end of the loop.
            if (y + lines.size() * LINE_H >= this.contentTop && y <= this.contentBottom) {
                if (entry.color() != 0) {
                    graphics.m_280509_(panelX, y + 1, panelX + 6, y + 7, entry.color());
                    graphics.m_280056_(this.f_96547_, entry.name(), panelX + 11, y, 0xFFE6E8EC, false);
                } else {
                    graphics.m_280056_(this.f_96547_, entry.name(), panelX, y, 0xFF3C93C9, false);
                }
                int lineY = y;
                for (FormattedCharSequence line : lines) {
                    // Description lines start at the 86-pixel label column, one every LINE_H
                    // pixels.
                    graphics.m_280649_(this.f_96547_, line, panelX + LABEL_W, lineY, 0xFF9AA0A8, false);
                    lineY += LINE_H;
                }
            }
            y += lines.size() * LINE_H + ROW_GAP;
        }
        graphics.m_280618_();

        // The down arrow only says that more content exists. It appears whenever maxScroll is
        // positive, even when the view is already scrolled to the end.
        if (this.maxScroll() > 0) {
            graphics.m_280056_(this.f_96547_, "\u25BC", panelX + PANEL_W - 6, this.contentBottom - LINE_H, 0xFF9AA0A8, false);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
