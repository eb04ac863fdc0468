/*
 * Lists candidate entities from ClientCutsceneTargets in two tabs, eight per page, and opens
 * CameraFollowAssignScreen for the one clicked. m_7856_ sizes and centres the panel from the row
 * count and stores panelTop and panelBottom for the background drawn in m_88315_. Tab and page
 * clicks change fields and then rebuild. When the keyframe already has a follow, its target is
 * highlighted and a Remove follow button clears it.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.ClientNarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientCutsceneTargets;
import fr.evvirel.narrativecraft.client.editors.widgets.FlatButton;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.CameraKeyframe;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Picks an entity for a camera keyframe's preset assignation. */
public class CameraFollowTargetScreen extends Screen implements NarrativeCraftModalScreen {

    private static final int PANEL_W = 190;
    private static final int ROW_H = 16;
    private static final int GAP = 3;
    private static final int PAGE_SIZE = 8;

    private final CameraKeyframe keyframe;
    private boolean showOthers; // false = players & vehicles, true = other mobs
    /**
     * Zero-based page index; it resets to 0 on a tab switch and is clamped in m_7856_ when the
     * list shrinks.
     */
    private int page;
    private int panelTop;
    private int panelBottom;

    public CameraFollowTargetScreen(CameraKeyframe keyframe) {
        super(Component.m_237113_("Camera preset"));
        this.keyframe = keyframe;
    }

    private List<ClientCutsceneTargets.Target> visibleTargets() {
        return showOthers ? ClientCutsceneTargets.secondary() : ClientCutsceneTargets.primary();
    }

    @Override
    protected void m_7856_() {
        List<ClientCutsceneTargets.Target> targets = visibleTargets();
        // Ceiling division with a minimum of 1: 17 targets give (17 + 7) / 8 = 3 pages, and 0
        // targets give 1 page.
        int pages = Math.max(1, (targets.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Keeps a stale page in range, e.g. page 2 becomes page 1 when the list drops to 9
        // targets.
        if (page >= pages) page = pages - 1;
        // At least one row, so an empty list still reserves the line for its message.
        int rows = Math.min(PAGE_SIZE, Math.max(1, targets.size()));

        // Header rows + target rows + prev/next (if multi-page) + remove/close.
        int totalRows = 2 + rows + (pages > 1 ? 1 : 0) + 1;
        // For 13 targets there are 2 pages and 8 rows, so totalRows is 2 + 8 + 1 + 1 = 12 and the
        // height is 12 * 19 + 9 = 237.
        int totalHeight = totalRows * (ROW_H + GAP) + 9;

        int x = (f_96543_ - PANEL_W) / 2;
        int w = PANEL_W;
        this.panelTop = (f_96544_ - totalHeight) / 2;
        this.panelBottom = panelTop + totalHeight;
        int y = panelTop + ROW_H + 6;

        m_142416_(new FlatButton(x, y, w / 2 - 2, ROW_H, Component.m_237113_("Players & vehicles"), b -> {
            showOthers = false; page = 0; rebuild();
        }).highlighted(!showOthers));
        m_142416_(new FlatButton(x + w / 2 + 2, y, w / 2 - 2, ROW_H, Component.m_237113_("Other mobs"), b -> {
            showOthers = true; page = 0; rebuild();
        }).highlighted(showOthers));

        y += ROW_H + GAP;
        // The loop stops at the end of the list, so the last page can be short.
        int start = page * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE; i++) {
            int index = start + i;
            if (index >= targets.size()) break;
            ClientCutsceneTargets.Target target = targets.get(index);
            // The current follow is matched by target key.
            boolean current = keyframe.getFollow() != null && keyframe.getFollow().getTargetKey().equals(target.key());
            m_142416_(new FlatButton(x, y, w, ROW_H, Component.m_237113_(target.name()), b -> openAssign(target)).highlighted(current));
            y += ROW_H + GAP;
        }
        // An empty list skips one row, leaving the slot where m_88315_ writes "No entities
        // detected".
        if (targets.isEmpty()) {
            y += ROW_H + GAP;
        }

        // Prev / next only when pagination actually applies (no useless buttons otherwise).
        if (pages > 1) {
            // Both arrows clamp, so the page never leaves 0..pages-1.
            m_142416_(new FlatButton(x, y, 24, ROW_H, Component.m_237113_("<"), b -> { page = Math.max(0, page - 1); rebuild(); }));
            m_142416_(new FlatButton(x + w - 24, y, 24, ROW_H, Component.m_237113_(">"), b -> { page = Math.min(pages - 1, page + 1); rebuild(); }));
            y += ROW_H + GAP;
        }
        if (keyframe.getFollow() != null) {
            // Clears the follow and calls m_7379_ at once, without rebuilding.
            m_142416_(new FlatButton(x, y, w / 2 - 2, ROW_H, Component.m_237113_("Remove follow"), b -> { keyframe.setFollow(null); m_7379_(); }));
            m_142416_(new FlatButton(x + w / 2 + 2, y, w / 2 - 2, ROW_H, Component.m_237113_("Close"), b -> m_7379_()));
        } else {
            m_142416_(new FlatButton(x, y, w, ROW_H, Component.m_237113_("Close"), b -> m_7379_()));
        }
    }

    private void openAssign(ClientCutsceneTargets.Target target) {
        // Park the cursor on this keyframe so the target entity is posed as at
        // this moment when the assignment screen measures it.
        ClientCutsceneMakerEditorMaker editor = editor();
        // The seek is skipped when no cutscene maker editor is active.
        if (editor != null) editor.seekToFrame(keyframe.getTick());
        f_96541_.m_91152_(new CameraFollowAssignScreen(keyframe, target));
    }

    private static ClientCutsceneMakerEditorMaker editor() {
        // Null unless the session's editor is a ClientCutsceneMakerEditorMaker.
        return ClientNarrativeCraftMod.getInstance().getPlayerSession().getEditor() instanceof ClientCutsceneMakerEditorMaker cutsceneEditor
                ? cutsceneEditor : null;
    }

    private void rebuild() {
        m_169413_();
        m_7856_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = (f_96543_ - PANEL_W) / 2;
        // Uses the panel bounds stored by the last m_7856_.
        graphics.m_280509_(x - 3, panelTop, x + PANEL_W + 3, panelBottom, 0xF01A1C21);
        graphics.m_280509_(x - 3, panelTop, x + PANEL_W + 3, panelTop + 1, 0xFF3C93C9);
        graphics.m_280653_(this.f_96547_, this.m_96636_(), f_96543_ / 2, panelTop + 5, 0xFFE6E8EC);
        if (visibleTargets().isEmpty()) {
            // The y matches the row skipped for an empty list: the header (ROW_H + 6), then the
            // tab row (ROW_H + GAP), then (16 - 8) / 2 = 4 to centre the text.
            graphics.m_280137_(this.f_96547_, "No entities detected", f_96543_ / 2, panelTop + ROW_H + 6 + ROW_H + GAP + (ROW_H - 8) / 2, 0xFF9AA0A8);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
