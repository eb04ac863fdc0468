/*
 * Manages the cutscene's timeline markers in a paged panel. The panel holds a name field with an
 * Add button, up to eight marker rows with seek, colour and delete buttons, optional page arrows,
 * and Close. Every change mutates the list the cutscene returns, asks the editor to save the
 * markers, then rebuilds the widgets. The panel height is recomputed from the marker count on each
 * pass.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.widgets.FlatButton;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneTimelineMarker;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Modal to place, name, recolour and remove the cutscene's timeline markers. Paginated.
 */
public class CutsceneMarkersScreen extends Screen implements NarrativeCraftModalScreen {

    private static final int PANEL_W = 240;
    private static final int ROW_H = 16;
    private static final int GAP = 3;
    private static final int PAGE_SIZE = 8;

    private final ClientCutsceneMakerEditorMaker editor;
    private EditBox nameBox;
    /**
     * Zero-based page index, unlike the item events screen. It is pulled back to the last page
     * when removals shrink the list.
     */
    private int page;
    private int panelTop;
    private int panelBottom;

    public CutsceneMarkersScreen(ClientCutsceneMakerEditorMaker editor) {
        super(Component.m_237113_("Timeline markers"));
        this.editor = editor;
    }

    private List<CutsceneTimelineMarker> markers() {
        return editor.getCutscene().getTimelineMarkers();
    }

    @Override
    protected void m_7856_() {
        List<CutsceneTimelineMarker> markers = markers();
        int totalPages = Math.max(1, (markers.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        if (this.page >= totalPages) {
            this.page = totalPages - 1;
        }
        // An empty list still reserves one row. rows adds 3 to the shown markers, plus 1 when page
        // arrows appear. Example: 10 markers give 2 pages, 8 shown and 12 rows, so the panel is 6
        // + 12 * 19 + 3 = 237 pixels.
        int shown = Math.min(PAGE_SIZE, Math.max(1, markers.size()));
        int rows = 3 + shown + (totalPages > 1 ? 1 : 0);
        int panelH = 6 + rows * (ROW_H + GAP) + 3;
        int panelX = (this.f_96543_ - PANEL_W) / 2;
        this.panelTop = (this.f_96544_ - panelH) / 2;
        this.panelBottom = this.panelTop + panelH;
        int y = this.panelTop + 16 + 6;

        // Keep the typed name across rebuilds
        String draft = this.nameBox == null ? "" : this.nameBox.m_94155_();
        // The field is recreated on every pass, which is why the draft has to be copied out of the
        // old one first.
        this.nameBox = new EditBox(this.f_96547_, panelX, y, 150, ROW_H, Component.m_237119_());
        this.nameBox.m_94144_(draft);
        this.nameBox.m_257771_(Component.m_237113_("Marker name"));
        this.m_142416_(this.nameBox);
        this.m_142416_(new FlatButton(panelX + PANEL_W - 86, y, 86, ROW_H,
                Component.m_237113_("Add at playhead"), b -> addMarker()));
        y += ROW_H + 6;

        int start = this.page * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE; i++) {
            int index = start + i;
            if (index >= markers.size()) break;
            CutsceneTimelineMarker marker = markers.get(index);
            this.m_142416_(new FlatButton(panelX, y, PANEL_W - 118, ROW_H,
                    Component.m_237113_(label(marker)),
                    b -> {
                        // Clicking a marker's label moves the playhead to its tick and closes the
                        // modal.
                        editor.seekToFrame(marker.getTick());
                        this.m_7379_();
                    }).accent(marker.getColor()));
            this.m_142416_(new FlatButton(panelX + PANEL_W - 114, y, 52, ROW_H,
                    Component.m_237113_("Color"), b -> cycleColor(marker)).accent(marker.getColor()));
            this.m_142416_(new FlatButton(panelX + PANEL_W - 58, y, 58, ROW_H,
                    Component.m_237113_("Delete"), b -> remove(marker)));
            y += ROW_H + GAP;
        }
        if (markers.isEmpty()) {
            y += ROW_H + GAP;
        }

        if (totalPages > 1) {
            this.m_142416_(new FlatButton(panelX, y, 24, ROW_H,
                    Component.m_237113_("<"), b -> {
                this.page = Math.max(0, this.page - 1);
                rebuild();
            }));
            this.m_142416_(new FlatButton(panelX + PANEL_W - 24, y, 24, ROW_H,
                    Component.m_237113_(">"), b -> {
                this.page = Math.min(totalPages - 1, this.page + 1);
                rebuild();
            }));
            y += ROW_H + GAP;
        }

        this.m_142416_(new FlatButton(panelX, y, PANEL_W, ROW_H,
                Component.m_237113_("Close"), b -> this.m_7379_()));
    }

    private String label(CutsceneTimelineMarker marker) {
        int seconds = marker.getTick() / 20;
        // Locale.US keeps the digits ASCII whatever the default locale. Ticks convert at 20 per
        // second, so tick 2500 is 125 seconds, shown as 2:05.
        String time = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        String name = marker.getName().isEmpty() ? "(unnamed)" : marker.getName();
        return time + "  " + name;
    }

    private void addMarker() {
        // The playhead tick is truncated to int. Colours rotate through PALETTE by marker count,
        // so with n markers already present the new one takes PALETTE[n % length].
        int tick = (int) editor.getTick();
        int color = CutsceneTimelineMarker.PALETTE[markers().size() % CutsceneTimelineMarker.PALETTE.length];
        markers().add(new CutsceneTimelineMarker(UUID.randomUUID(), tick, this.nameBox.m_94155_(), color));
        // The field is emptied before rebuild, so the draft copied into the new field is empty.
        this.nameBox.m_94144_("");
        editor.saveTimelineMarkers();
        rebuild();
    }

    private void cycleColor(CutsceneTimelineMarker marker) {
        int[] palette = CutsceneTimelineMarker.PALETTE;
        int index = 0;
        // If the marker's colour is not in PALETTE, index stays 0 and the marker moves to
        // PALETTE[1]. The last palette entry wraps to PALETTE[0].
        for (int i = 0; i < palette.length; i++) {
            if (palette[i] == marker.getColor()) {
                index = i;
                break;
            }
        }
        marker.setColor(palette[(index + 1) % palette.length]);
        editor.saveTimelineMarkers();
        rebuild();
    }

    private void remove(CutsceneTimelineMarker marker) {
        // Removes the marker from the cutscene's live list, then saves and rebuilds, so the page
        // bound in the layout can step back a page.
        markers().remove(marker);
        editor.saveTimelineMarkers();
        rebuild();
    }

    private void rebuild() {
        this.m_169413_();
        this.m_7856_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int panelX = (this.f_96543_ - PANEL_W) / 2;
        // The panel and title are painted before the superclass pass so the buttons and name field
        // appear over them.
        graphics.m_280509_(panelX - 3, this.panelTop, panelX + PANEL_W + 3, this.panelBottom, 0xF01A1C21);
        graphics.m_280509_(panelX - 3, this.panelTop, panelX + PANEL_W + 3, this.panelTop + 1, 0xFF3C93C9);
        graphics.m_280653_(this.f_96547_, this.m_96636_(), this.f_96543_ / 2, this.panelTop + 5, 0xFFE6E8EC);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
