/*
 * Lists the cutscene's extra particle emitters, sorted by start tick and shown six to a page. Each
 * row shows the emitter's short id and start tick, then has buttons that cycle its mode, set its
 * end tick to the editor's current frame, open CutsceneBlockTransformScreen for its motion, or
 * remove it. Every edit changes the CutsceneParticle in place, calls editor.pushExtraTracks()
 * where shown, and then rebuilds all widgets from the editor's current list. The page number is
 * the only state kept across rebuilds, and each layout clamps it. Add opens ParticlePickerScreen,
 * whose callback creates the emitter at the player's position.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneParticle;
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
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The extra particle emitters of a cutscene, placed at fixed world points.
 * Each row shows the effect, when it spawns, its mode and its end tick.
 * "Add" drops one where the player stands, "A" opens its motion paths.
 */
public class CutsceneParticlesScreen extends Screen implements NarrativeCraftModalScreen {

    private static final int PANEL_WIDTH = 380;
    private static final int PANEL_HEIGHT = 230;
    private static final int PADDING = 16;
    private static final int ROW_HEIGHT = 18;
    private static final int ROW_GAP = 3;
    private static final int MODE_WIDTH = 58;
    private static final int END_WIDTH = 38;
    private static final int ACTION_WIDTH = 18;
    /**
     * Also fixes where the page arrows sit, so they stay in place when the last page is short.
     */
    private static final int MAX_PER_PAGE = 6;

    private final ClientCutsceneMakerEditorMaker editor;
    /**
     * One-based and kept across rebuilds; m_7856_ clamps it to the current page count before using
     * it.
     */
    private int page = 1;
    /**
     * Set on each layout and read by m_280273_, so drawing the panel depends on a layout having
     * run first.
     */
    private int panelX;
    private int panelY;

    public CutsceneParticlesScreen(ClientCutsceneMakerEditorMaker editor) {
        super(Translation.message("screen.cutscene_particles.title"));
        this.editor = editor;
    }

    @Override
    protected void m_7856_() {
        panelX = (this.f_96543_ - PANEL_WIDTH) / 2;
        panelY = (this.f_96544_ - PANEL_HEIGHT) / 2;

        StringWidget titleWidget = new StringWidget(this.m_96636_(), this.f_96547_);
        titleWidget.m_264152_(this.f_96543_ / 2 - titleWidget.m_5711_() / 2, panelY + 10);
        m_142416_(titleWidget);

        List<CutsceneParticle> particles = sorted();
        // Ceiling division with a floor of one page: 13 emitters give (13 + 5) / 6 = 3 pages, and
        // 0 emitters give max(1, 0) = 1.
        int totalPages = Math.max(1, (particles.size() + MAX_PER_PAGE - 1) / MAX_PER_PAGE);
        // Needed after a removal: on page 3 of 13 emitters, removing one leaves 12 emitters and 2
        // pages, so page drops to 2.
        page = Mth.m_14045_(page, 1, totalPages);
        int start = (page - 1) * MAX_PER_PAGE;
        // Caps the slice at the list size, so the last page can hold fewer than six rows.
        int end = Math.min(start + MAX_PER_PAGE, particles.size());

        int rowX = panelX + PADDING;
        int y = panelY + 30;
        // Row width: the particle-id label takes all the room the action buttons do not
        // need, so the right edge sits exactly on the panel padding.
        int nameWidth = (PANEL_WIDTH - 2 * PADDING) - (MODE_WIDTH + END_WIDTH + 2 * ACTION_WIDTH + 4 * ROW_GAP);

        for (int i = start; i < end; i++) {
            CutsceneParticle particle = particles.get(i);
            // With the constants, nameWidth is 348 - 144 = 204, and 204 + 58 + 38 + 18 + 18 plus
            // four gaps of 3 comes to exactly 348.
            int cx = rowX;
            // The label's handler does nothing. For example, "minecraft:flame" starting at tick 40
            // is shown as "flame  @40".
            Button nameButton = Button.m_253074_(Component.m_237113_(shortId(particle.getParticleType())
                    + "  @" + particle.getStartTick()), b -> {
            }).m_252987_(cx, y, nameWidth, ROW_HEIGHT).m_253136_();
            nameButton.f_93623_ = false;
            m_142416_(nameButton);
            cx += nameWidth + ROW_GAP;

            // Labels the mode with the first three letters of its enum name, so every Mode
            // constant needs a name of at least three characters.
            m_142416_(Button.m_253074_(Component.m_237113_(particle.getMode().name().substring(0, 3)), b -> {
                CutsceneParticle.Mode[] all = CutsceneParticle.Mode.values();
                // Steps to the next enum constant and wraps from the last constant to the first.
                particle.setMode(all[(particle.getMode().ordinal() + 1) % all.length]);
                editor.pushExtraTracks();
                // Rebuilding redraws the row so that the new mode label appears.
                rebuild();
            }).m_257505_(Tooltip.m_257550_(Translation.message("screen.cutscene_particles.mode")))
                    .m_252987_(cx, y, MODE_WIDTH, ROW_HEIGHT).m_253136_());
            cx += MODE_WIDTH + ROW_GAP;

            m_142416_(Button.m_253074_(endLabel(particle), b -> {
                // Takes the tick the editor is showing when the button is pressed, not a typed
                // value.
                particle.setEndTick(editor.getCurrentFrameTick());
                editor.pushExtraTracks();
                rebuild();
            }).m_257505_(Tooltip.m_257550_(Translation.message("screen.cutscene_blocks.set_end")))
                    .m_252987_(cx, y, END_WIDTH, ROW_HEIGHT).m_253136_());
            cx += END_WIDTH + ROW_GAP;

            // The transform screen gets the particle, pushExtraTracks as its change callback, and
            // this screen so it can return here.
            m_142416_(Button.m_253074_(Component.m_237113_("A"), b -> f_96541_.m_91152_(
                    new CutsceneBlockTransformScreen(editor, particle, editor::pushExtraTracks, this)))
                    .m_257505_(Tooltip.m_257550_(Translation.message("screen.cutscene_blocks.animate")))
                    .m_252987_(cx, y, ACTION_WIDTH, ROW_HEIGHT).m_253136_());
            cx += ACTION_WIDTH + ROW_GAP;

            m_142416_(Button.m_253074_(Component.m_237113_("\u2716"), b -> {
                // After removal, rebuild re-sorts and re-clamps the page, which covers emptying
                // the last page.
                editor.removeParticle(particle);
                rebuild();
            }).m_252987_(cx, y, ACTION_WIDTH, ROW_HEIGHT).m_253136_());

            y += ROW_HEIGHT + ROW_GAP;
        }

        // Shown only when the cutscene has no emitters at all, not when just the current page is
        // empty.
        if (particles.isEmpty()) {
            StringWidget empty = new StringWidget(Translation.message("screen.cutscene_particles.empty"), this.f_96547_);
            empty.m_264152_(this.f_96543_ / 2 - empty.m_5711_() / 2, panelY + 60);
            m_142416_(empty);
        }

        if (totalPages > 1) {
            // Placed below a full page of rows, 30 + 6 * 21 = 156 pixels under the panel top,
            // whatever number of rows this page has.
            int navY = panelY + 30 + MAX_PER_PAGE * (ROW_HEIGHT + ROW_GAP);
            // Each arrow is added only when it leads to a page that exists.
            if (page > 1) {
                m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
                    page--;
                    rebuild();
                }).m_252987_(this.f_96543_ / 2 - 46, navY, 18, 16).m_253136_());
            }
            StringWidget pageWidget = new StringWidget(Component.m_237113_(page + "/" + totalPages), this.f_96547_);
            pageWidget.m_264152_(this.f_96543_ / 2 - 10, navY + 4);
            m_142416_(pageWidget);
            if (page < totalPages) {
                m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
                    page++;
                    rebuild();
                }).m_252987_(this.f_96543_ / 2 + 28, navY, 18, 16).m_253136_());
            }
        }

        int buttonWidth = PANEL_WIDTH - 2 * PADDING;
        // The label shows the current frame tick because that is the tick onAdd gives the new
        // emitter.
        m_142416_(Button.m_253074_(Translation.message("screen.cutscene_particles.add", editor.getCurrentFrameTick()), b -> onAdd())
                .m_252987_(panelX + PADDING, panelY + PANEL_HEIGHT - 48, buttonWidth, 20).m_253136_());
        m_142416_(Button.m_253074_(Translation.message("close"), b -> m_7379_())
                .m_252987_(panelX + PADDING, panelY + PANEL_HEIGHT - 24, buttonWidth, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is drawn before super so that the widgets appear on top of it.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        // Dims the whole screen, fills the panel, and then draws one-pixel black lines along its
        // top and bottom edges.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB0000000);
        graphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xF01A1A1A);
        graphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + 1, 0xFF000000);
        graphics.m_280509_(panelX, panelY + PANEL_HEIGHT - 1, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF000000);
    }

    private void onAdd() {
        // Captured when Add is clicked, so the emitter starts at this tick even though it is
        // created later, in the picker callback.
        int tick = editor.getCurrentFrameTick();
        f_96541_.m_91152_(new ParticlePickerScreen(this, id -> {
            // The position is read when a particle is picked. The emitter goes one block above the
            // player's position.
            Vec3 pos = f_96541_.f_91074_.m_20182_();
            // Stores the full namespaced id with a fresh random UUID. shortId strips the namespace
            // only for display.
            editor.addParticle(new CutsceneParticle(UUID.randomUUID(), id.toString(),
                    pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, tick));
        }));
    }

    private Component endLabel(CutsceneParticle particle) {
        // An end tick of -1 means no end tick is set, and the row shows the translated end_until
        // text instead of a number.
        String end = particle.getEndTick() == -1
                ? Translation.message("screen.cutscene_blocks.end_until").getString()
                : Integer.toString(particle.getEndTick());
        return Component.m_237113_(">" + end);
    }

    private String shortId(String id) {
        // Drops everything up to and including the first colon, so "minecraft:flame" becomes
        // "flame". An id with no colon is returned unchanged.
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    private List<CutsceneParticle> sorted() {
        // Sorts a copy so that the cutscene's own list keeps its order. List.sort is stable, so
        // emitters with the same start tick keep their stored order.
        List<CutsceneParticle> particles = new ArrayList<>(editor.getCutscene().getParticles());
        particles.sort(Comparator.comparingInt(CutsceneParticle::getStartTick));
        return particles;
    }

    private void rebuild() {
        // Runs m_169413_ and then m_7856_, so every row is recreated from the editor's current
        // data while page is kept.
        m_169413_();
        m_7856_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Closing passes null instead of a previous screen, so closing does not return to whatever
        // opened this panel.
        f_96541_.m_91152_(null);
    }
}
