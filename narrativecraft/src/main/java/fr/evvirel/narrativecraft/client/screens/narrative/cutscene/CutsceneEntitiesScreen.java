/*
 * Builds a modal panel listing the editor's cutscene entities sorted by start tick, six per page,
 * with row controls to set an entity's end tick to the current frame, open a transform screen,
 * open a dialog editor aimed at that entity, or remove it. Each change goes through rebuild, which
 * re-runs m_7856_, so the widgets are always recomputed from the cutscene and the page field. The
 * page field survives rebuilds and is clamped on each one. Adding opens a type picker whose
 * callback creates the entity at the player's position and yaw.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.character.EntityTypePickerScreen;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneDialog;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneEntity;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * "Entities" sub-screen of the cutscene editor: a paged list of entities; each row shows its type, its
 * set-end button, the "A" animate button, the "G" dialog button (opens {@link CutsceneDialogEditorScreen}
 * targeted at that entity) and a delete. "Add" opens {@link EntityTypePickerScreen}.
 */
public class CutsceneEntitiesScreen extends Screen implements NarrativeCraftModalScreen {

    private static final int PANEL_WIDTH = 380;
    private static final int PANEL_HEIGHT = 230;
    private static final int PADDING = 16;
    private static final int ROW_HEIGHT = 18;
    private static final int ROW_GAP = 3;

    private static final int END_WIDTH = 40;
    private static final int ACTION_WIDTH = 18;
    /**
     * Besides capping the rows per page, this fixes the page navigation's position, so it stays in
     * place however many rows the current page holds.
     */
    private static final int MAX_PER_PAGE = 6;

    private final ClientCutsceneMakerEditorMaker editor;
    /**
     * One-based; it is kept across rebuilds and clamped in m_7856_.
     */
    private int page = 1;
    private int panelX, panelY;

    public CutsceneEntitiesScreen(ClientCutsceneMakerEditorMaker editor) {
        super(Translation.message("screen.cutscene_entities.title"));
        this.editor = editor;
    }

    @Override
    protected void m_7856_() {
        panelX = (this.f_96543_ - PANEL_WIDTH) / 2;
        panelY = (this.f_96544_ - PANEL_HEIGHT) / 2;

        StringWidget titleWidget =
                new StringWidget(this.m_96636_(), this.f_96547_);
        titleWidget.m_264152_(this.f_96543_ / 2 - titleWidget.m_5711_() / 2, panelY + 10);
        this.m_142416_(titleWidget);

        List<CutsceneEntity> entities = sorted();
        // Ceiling division with a floor of one page: 0 entities give 1 page, 6 give 1, 7 give 2.
        int totalPages = Math.max(1, (entities.size() + MAX_PER_PAGE - 1) / MAX_PER_PAGE);
        // Clamping keeps the page valid after removals: on page 2 with 7 entities, deleting the
        // seventh leaves 1 page, so page drops back to 1.
        page = Mth.m_14045_(page, 1, totalPages);
        int start = (page - 1) * MAX_PER_PAGE;
        // For 14 entities on page 3, start is 12 and end is 14, so two rows are built.
        int end = Math.min(start + MAX_PER_PAGE, entities.size());

        int rowX = panelX + PADDING;
        // The name column takes what remains after the end button and three action buttons, each
        // with a 3px gap: 380 - 32 - 43 - 63 = 242.
        int nameWidth = PANEL_WIDTH - 2 * PADDING - (END_WIDTH + 3) - 3 * (ACTION_WIDTH + 3);
        int listStartY = panelY + 30;
        int y = listStartY;
        for (int i = start; i < end; i++) {
            CutsceneEntity entity = entities.get(i);
            int cx = rowX;
            Button nameButton = Button.m_253074_(
                            Component.m_237113_(shortId(entity.getEntityType()) + "  @" + entity.getStartTick()),
                            b -> { })
                    .m_252987_(cx, y, nameWidth, ROW_HEIGHT)
                    .m_253136_();
            // The name cell's click handler does nothing; it only shows the short type id and the
            // start tick.
            nameButton.f_93623_ = false;
            this.m_142416_(nameButton);
            cx += nameWidth + 3;

            this.m_142416_(Button.m_253074_(endLabel(entity), b -> {
                        // The new end tick is pushed to the editor's tracks, then the rebuild
                        // refreshes this row's end label.
                        entity.setEndTick(editor.getCurrentFrameTick());
                        editor.pushExtraTracks();
                        rebuild();
                    })
                    .m_257505_(Tooltip.m_257550_(Translation.message("screen.cutscene_blocks.set_end")))
                    .m_252987_(cx, y, END_WIDTH, ROW_HEIGHT)
                    .m_253136_());
            cx += END_WIDTH + 3;
            // The transform screen gets pushExtraTracks as its change callback and this screen as
            // the one to return to.
            this.m_142416_(Button.m_253074_(Component.m_237113_("A"), b ->
                                    this.f_96541_.m_91152_(new CutsceneBlockTransformScreen(
                                            editor, entity, editor::pushExtraTracks, this)))
                    .m_257505_(Tooltip.m_257550_(Translation.message("screen.cutscene_blocks.animate")))
                    .m_252987_(cx, y, ACTION_WIDTH, ROW_HEIGHT)
                    .m_253136_());
            cx += ACTION_WIDTH + 3;

            this.m_142416_(Button.m_253074_(Component.m_237113_("G"), b -> addDialog(entity))
                    .m_257505_(Tooltip.m_257550_(Translation.message("screen.cutscene_entities.dialog")))
                    .m_252987_(cx, y, ACTION_WIDTH, ROW_HEIGHT)
                    .m_253136_());
            cx += ACTION_WIDTH + 3;

            this.m_142416_(Button.m_253074_(Component.m_237113_("✖"), b -> {
                        // After removal the rebuild re-sorts and re-clamps the page, so emptying
                        // the last page moves back one page.
                        editor.removeEntity(entity);
                        rebuild();
                    })
                    .m_252987_(cx, y, ACTION_WIDTH, ROW_HEIGHT)
                    .m_253136_());
            y += ROW_HEIGHT + ROW_GAP;
        }
        if (entities.isEmpty()) {
            StringWidget empty = new StringWidget(
                    Translation.message("screen.cutscene_entities.empty"), this.f_96547_);
            empty.m_264152_(this.f_96543_ / 2 - empty.m_5711_() / 2, listStartY + 30);
            this.m_142416_(empty);
        }

        if (totalPages > 1) {
            // Placed below a full page of rows, not below the last row shown.
            int navY = listStartY + MAX_PER_PAGE * (ROW_HEIGHT + ROW_GAP);
            if (page > 1) {
                this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
                            page--;
                            rebuild();
                        })
                        .m_252987_(this.f_96543_ / 2 - 46, navY, 18, 16)
                        .m_253136_());
            }
            StringWidget pageWidget =
                    new StringWidget(Component.m_237113_(page + "/" + totalPages), this.f_96547_);
            pageWidget.m_264152_(this.f_96543_ / 2 - 10, navY + 4);
            this.m_142416_(pageWidget);
            if (page < totalPages) {
                this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
                            page++;
                            rebuild();
                        })
                        .m_252987_(this.f_96543_ / 2 + 28, navY, 18, 16)
                        .m_253136_());
            }
        }

        int buttonWidth = PANEL_WIDTH - 2 * PADDING;
        // The label shows the frame tick when the panel was built; onAdd reads the tick again when
        // clicked.
        this.m_142416_(Button.m_253074_(
                        Translation.message("screen.cutscene_entities.add", editor.getCurrentFrameTick()),
                        b -> onAdd())
                .m_252987_(panelX + PADDING, panelY + PANEL_HEIGHT - 48, buttonWidth, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Translation.message("close"), b -> this.m_7379_())
                .m_252987_(panelX + PADDING, panelY + PANEL_HEIGHT - 24, buttonWidth, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is painted before the widgets, so the widgets are drawn on top of it.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        // A translucent full-screen dim first, then the panel fill, then 1px dark lines along the
        // panel's top and bottom edges.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB0000000);
        graphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xF01A1A1A);
        graphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + 1, 0xFF000000);
        graphics.m_280509_(panelX, panelY + PANEL_HEIGHT - 1, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF000000);
    }

    private void onAdd() {
        // The tick is read before the picker opens, so the new entity starts at the frame tick
        // current when Add was pressed.
        int tick = editor.getCurrentFrameTick();
        this.f_96541_.m_91152_(new EntityTypePickerScreen(this, type -> {
            Vec3 pos = this.f_96541_.f_91074_.m_20182_();
            String entityId = BuiltInRegistries.f_256780_.m_7981_(type).toString();
            // An end tick of -1 means no end is set; endLabel shows the end_until text for it.
            editor.addEntity(new CutsceneEntity(
                    UUID.randomUUID(), entityId,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    this.f_96541_.f_91074_.m_146908_(), tick, -1));
        }));
    }

    private void addDialog(CutsceneEntity entity) {
        // The dialog is keyed by the entity's id, placed at the current frame with empty text, and
        // also targeted at that entity.
        CutsceneDialog dialog = new CutsceneDialog(entity.getId(), editor.getCurrentFrameTick(), "");
        dialog.setEntityTargetId(entity.getId());
        this.f_96541_.m_91152_(new CutsceneDialogEditorScreen(editor, this, dialog, true));
    }

    private Component endLabel(CutsceneEntity entity) {
        String end = entity.getEndTick() == -1
                ? Translation.message("screen.cutscene_blocks.end_until").getString()
                : Integer.toString(entity.getEndTick());
        return Component.m_237113_(">" + end);
    }

    private String shortId(String id) {
        // Strips the namespace up to the first colon: "minecraft:zombie" gives "zombie", and an id
        // with no colon is returned unchanged.
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    private List<CutsceneEntity> sorted() {
        // Sorting a copy leaves the cutscene's own list order alone; the sort is stable, so equal
        // start ticks keep the cutscene's order.
        List<CutsceneEntity> entities = new ArrayList<>(editor.getCutscene().getEntities());
        entities.sort(Comparator.comparingInt(CutsceneEntity::getStartTick));
        return entities;
    }

    private void rebuild() {
        this.m_169413_();
        this.m_7856_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Closing sets the screen to null instead of returning to an earlier screen, because this
        // screen holds no parent reference.
        this.f_96541_.m_91152_(null);
    }
}
