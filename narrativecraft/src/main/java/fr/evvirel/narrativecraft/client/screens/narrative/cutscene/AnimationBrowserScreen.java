/*
 * Edits which saved limb animation one character (matched by characterId) carries in the editor's
 * cutscene, and tunes that assignment's loop, move-sync, speed and amplitude. m_7856_ lays the
 * panel out from the character's current instance and the list of custom animations. Each button
 * that changes state edits the cutscene's animation instance list, calls editor.pushExtraTracks(),
 * then calls rebuild() so that labels and highlights show the new state. Saving and deleting
 * custom animations go through an InputScreen whose callback works with LimbAnimationStore and
 * then reopens this same screen.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.widgets.BoneChannelSlider;
import fr.evvirel.narrativecraft.client.editors.widgets.FlatButton;
import fr.evvirel.narrativecraft.client.screens.InputScreen;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.LimbAnimation;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.LimbAnimationInstance;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.LimbAnimationStore;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.LimbAnimations;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Add / remove saved limb animations on a character, tune loop / move-sync /
 * speed / amplitude live, and save or delete custom animations.
 */
public class AnimationBrowserScreen extends Screen implements NarrativeCraftModalScreen {

    /**
     * PANEL_X and PANEL_W bound both the background drawn in m_280273_ and the widget column in
     * m_7856_, which is inset by 8 on each side (184 wide); PAD only places the header band.
     */
    private static final int PANEL_X = 6;
    private static final int PANEL_W = 200;
    private static final int PAD = 8;

    private final ClientCutsceneMakerEditorMaker editor;
    private final UUID characterId;
    private final String characterName;
    /**
     * Screen that m_7379_ hands back to, which is what the Close button uses.
     */
    private final Screen lastScreen;

    public AnimationBrowserScreen(ClientCutsceneMakerEditorMaker editor, UUID characterId, String characterName, Screen lastScreen) {
        super(Component.m_237113_("Animations"));
        this.editor = editor;
        this.characterId = characterId;
        this.characterName = characterName;
        this.lastScreen = lastScreen;
        // Loads saved animations from LimbAnimationStore each time this screen is constructed.
        LimbAnimationStore.loadAll();
    }

    /**
     * Returns the first instance whose character id matches, or null. The screen treats this as
     * the character's single assignment, while removeInstance drops every matching instance.
     */
    private LimbAnimationInstance instance() {
        for (LimbAnimationInstance i : editor.getCutscene().getAnimationInstances()) {
            if (i.getCharacterId().equals(characterId)) return i;
        }
        return null;
    }

    /**
     * An existing instance keeps its speed, amplitude and move-sync; only the animation id and the
     * loop flag (copied from the animation) change. Otherwise a new instance with a random UUID
     * and the animation's loop flag is appended.
     */
    private void assign(LimbAnimation animation) {
        LimbAnimationInstance existing = instance();
        if (existing != null) {
            existing.setAnimationId(animation.getId());
            existing.setLoop(animation.isLoop());
        } else {
            editor.getCutscene().getAnimationInstances().add(new LimbAnimationInstance(
                    UUID.randomUUID(), characterId, animation.getId(), 0, -1, animation.isLoop(), 1f, false, 1f));
        }
        // Pushes the tracks before rebuilding so the editor and the highlighted button agree.
        editor.pushExtraTracks();
        rebuild();
    }

    private void removeInstance() {
        // Removes every instance for this character, not only the one instance() returns.
        editor.getCutscene().getAnimationInstances().removeIf(i -> i.getCharacterId().equals(characterId));
        editor.pushExtraTracks();
        rebuild();
    }

    @Override
    protected void m_7856_() {
        // Dense layout: smaller cells + gap so rows fit on short screens.
        final int x = PANEL_X + 8;
        final int w = PANEL_W - 16;
        final int top = 8;
        final int gap = 2;
        final int titleH = f_96547_.f_92714_ + 3;
        LimbAnimationInstance inst = instance();
        List<LimbAnimation> anims = LimbAnimations.allCustom();

        // First pass: count rows so the cell height shrinks to fit.
        int animRows = Math.max(1, (anims.size() + 1) / 2);
        // Rows: 2 for the empty-state lines, the grid rows, 4 tuning rows only when an instance
        // exists, and 4 footer buttons. animRows is ceil(n/2) with a minimum of 1, so 5 animations
        // give 3 rows, or 13 rows in all with an instance.
        int rows = 2 + animRows + (inst != null ? 4 : 0) + 4;
        int avail = f_96544_ - top - 6 - titleH;
        // Shares the remaining height among the rows and clamps each row to 11..18. With f_96544_
        // 240, titleH 12 and 13 rows: avail = 214, (214 - 26) / 13 = 14, so rowH is 14 and step is
        // 16.
        int rowH = Mth.m_14045_((avail - gap * rows) / Math.max(1, rows), 11, 18);
        int step = rowH + gap;
        int y = top;

        StringWidget title = new StringWidget(Component.m_237113_("Animations: " + characterName), f_96547_);
        // Centres the title on the panel, using its width capped at w.
        title.m_264152_(PANEL_X + PANEL_W / 2 - Math.min(title.m_5711_(), w) / 2, y);
        m_142416_(title);
        y += titleH;

        if (anims.isEmpty()) {
            m_142416_(label(x, y, w, rowH, Component.m_237113_("No saved animations.")));
            y += step;
            m_142416_(label(x, y, w, rowH, Component.m_237113_("Keyframe the character, then Save.")));
            y += step;
        } else {
            // Two-column grid: cellW = (184 - 2) / 2 = 91, and button i sits in column i % 2 and
            // row i / 2. The animation whose id matches the instance is highlighted.
            int cellW = (w - gap) / 2;
            for (int i = 0; i < anims.size(); i++) {
                LimbAnimation animation = anims.get(i);
                int col = i % 2, row = i / 2;
                boolean active = inst != null && animation.getId().equals(inst.getAnimationId());
                m_142416_(new FlatButton(x + col * (cellW + gap), y + row * step, cellW, rowH,
                        Component.m_237113_(animation.getName()), b -> assign(animation)).highlighted(active));
            }
            // Advances by whole grid rows, so an odd count still reserves the last half-empty row.
            y += step * animRows;
        }

        // Tuning controls exist only while the character has an instance.
        if (inst != null) {
            m_142416_(new FlatButton(x, y, w, rowH,
                    Component.m_237113_("Loop: " + (inst.isLoop() ? "ON" : "OFF")),
                    b -> { inst.setLoop(!inst.isLoop()); editor.pushExtraTracks(); rebuild(); }).highlighted(inst.isLoop()));
            y += step;
            m_142416_(new FlatButton(x, y, w, rowH,
                    Component.m_237113_("Move-sync: " + (inst.isMovementSync() ? "ON" : "OFF")),
                    b -> { inst.setMovementSync(!inst.isMovementSync()); editor.pushExtraTracks(); rebuild(); }).highlighted(inst.isMovementSync()));
            y += step;
            // The sliders write straight into the instance and push tracks without a rebuild.
            // Speed ranges from 0.1 to 4 and amplitude from 0 to 2.
            m_142416_(new BoneChannelSlider(x, y, w, rowH, "Speed", "%.2f", 0.1f, 4f,
                    inst.getSpeed(), inst::setSpeed, editor::pushExtraTracks));
            y += step;
            m_142416_(new BoneChannelSlider(x, y, w, rowH, "Amplitude", "%.2f", 0f, 2f,
                    inst.getAmplitude(), inst::setAmplitude, editor::pushExtraTracks));
            y += step;
        }

        // Footer stack at the bottom.
        int bottom = f_96544_ - 6 - rowH;
        // Footer rows are placed upward from bottom, not from y, in the order save, delete,
        // remove, close.
        m_142416_(new FlatButton(x, bottom - step * 3, w, rowH,
                Component.m_237113_("Save character as animation..."), b -> saveCustom()));
        m_142416_(new FlatButton(x, bottom - step * 2, w, rowH,
                Component.m_237113_("Delete a saved animation..."), b -> deleteCustom()));
        FlatButton remove = new FlatButton(x, bottom - step, w, rowH,
                Component.m_237113_("Remove from character"), b -> removeInstance());
        // f_93623_ on the remove button follows whether an instance exists.
        remove.f_93623_ = inst != null;
        m_142416_(remove);
        m_142416_(new FlatButton(x, bottom, w, rowH, Component.m_237113_("Close"), b -> m_7379_()));
    }

    /**
     * Captures the character's keyframed motion over the whole cutscene and
     * saves it as a custom animation under the entered name.
     */
    private void saveCustom() {
        f_96541_.m_91152_(new InputScreen(Component.m_237113_("Animation name"), name -> {
            if (name != null && !name.isBlank()) {
                // Floors the capture end at 1 so the captured range from 0 is never empty.
                int total = Math.max(1, editor.getTotalTick());
                var frames = LimbAnimationStore.capture(editor.getCutscene(), characterId, 0, total, 16);
                LimbAnimationStore.save(name, true, frames);
            }
            // Reopens this screen in both branches, so a blank name acts as a cancel.
            f_96541_.m_91152_(this);
        }, this, 64));
    }

    private void deleteCustom() {
        f_96541_.m_91152_(new InputScreen(Component.m_237113_("Name of animation to delete"), name -> {
            if (name != null && !name.isBlank()) {
                LimbAnimationStore.delete(name);
                // Remove any instance of that animation so it stops contributing.
                String id = "custom_" + LimbAnimationStore.sanitize(name);
                // Matching relies on custom animation ids having the form "custom_" +
                // sanitize(name).
                editor.getCutscene().getAnimationInstances().removeIf(i -> id.equals(i.getAnimationId()));
                editor.pushExtraTracks();
            }
            f_96541_.m_91152_(this);
        }, this, 64));
    }

    /**
     * Centres one text line vertically in a rowH-tall slot. The offset is (rowH - f_92714_) / 2,
     * floored at 0 when the row is shorter than the text.
     */
    private StringWidget label(int x, int y, int w, int rowH, Component text) {
        int i = y + Math.max(0, (rowH - f_96547_.f_92714_) / 2);
        return new StringWidget(x, i, w, f_96547_.f_92714_, text, f_96547_);
    }

    /**
     * Recreates the layout from current state: m_169413_, then m_7856_. Every state change in this
     * screen ends here or reopens the screen.
     */
    private void rebuild() {
        m_169413_();
        m_7856_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The panel is drawn first so the widgets drawn by super land on top of it.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        // Fills the panel from 6 to f_96544_ - 6 with a 1px border on all four sides. The header
        // band ends at PAD + f_92714_ + 2 and has a 1px line under it.
        int x0 = PANEL_X, x1 = PANEL_X + PANEL_W;
        int top = 6;
        int bottom = f_96544_ - 6;
        graphics.m_280509_(x0, top, x1, bottom, 0xF01A1C21);
        graphics.m_280509_(x0, top, x1, top + 1, 0xFF000000);
        graphics.m_280509_(x0, bottom - 1, x1, bottom, 0xFF000000);
        graphics.m_280509_(x0, top, x0 + 1, bottom, 0xFF000000);
        graphics.m_280509_(x1 - 1, top, x1, bottom, 0xFF000000);
        int headerBottom = PAD + f_96547_.f_92714_ + 2;
        graphics.m_280509_(x0 + 1, top + 1, x1 - 1, headerBottom, 0xF0222530);
        graphics.m_280509_(x0 + 1, headerBottom, x1 - 1, headerBottom + 1, 0xFF3C93C9);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(lastScreen);
    }
}
