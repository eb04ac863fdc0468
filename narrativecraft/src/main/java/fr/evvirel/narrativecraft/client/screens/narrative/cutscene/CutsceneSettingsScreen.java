/*
 * Edits two flags that apply to the whole cutscene: whether blocks broken during it are restored
 * afterwards, and whether a co-op playback involves the whole party or only nearby players. Each
 * toggle reads the flag from editor.getCutscene(), flips it, calls pushExtraTracks and rebuilds.
 * The button label, its highlight and the hint line are therefore all derived again from the
 * stored value. The screen keeps no copy of either setting between layouts.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.widgets.FlatButton;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Settings that belong to the whole cutscene rather than to one thing on it: whether
 * the blocks it breaks are put back afterwards, and who watches it in co-op.
 */
public class CutsceneSettingsScreen extends Screen implements NarrativeCraftModalScreen {

    private static final int PANEL_WIDTH = 320;
    private static final int PANEL_HEIGHT = 226;
    private static final int PADDING = 16;

    private final ClientCutsceneMakerEditorMaker editor;
    private int panelX;
    private int panelY;

    public CutsceneSettingsScreen(ClientCutsceneMakerEditorMaker editor) {
        super(Component.m_237113_("Cutscene settings"));
        this.editor = editor;
    }

    @Override
    protected void m_7856_() {
        panelX = (this.f_96543_ - PANEL_WIDTH) / 2;
        panelY = (this.f_96544_ - PANEL_HEIGHT) / 2;

        StringWidget title = new StringWidget(this.m_96636_(), this.f_96547_);
        title.m_264152_(this.f_96543_ / 2 - title.m_5711_() / 2, panelY + 10);
        m_142416_(title);

        StringWidget desc = new StringWidget(
                Component.m_237113_("Blocks broken while this cutscene plays:"), this.f_96547_);
        desc.m_264152_(panelX + PADDING, panelY + 40);
        m_142416_(desc);

        // Read once per layout and used for the label, the highlight and the hint, which stay in
        // step because every toggle rebuilds the screen.
        boolean restore = editor.getCutscene().isRestoreBrokenBlocks();
        int buttonWidth = PANEL_WIDTH - 2 * PADDING;
        FlatButton toggle = new FlatButton(panelX + PADDING, panelY + 58, buttonWidth, 22,
                Component.m_237113_(restore
                        ? "Restore when it ends"
                        : "Stay broken afterwards"),
                b -> {
                    // Re-reads the live value instead of using the captured restore, so the toggle
                    // flips whatever is stored at click time.
                    editor.getCutscene().setRestoreBrokenBlocks(!editor.getCutscene().isRestoreBrokenBlocks());
                    // Pushes the change through the editor as the other cutscene editors do,
                    // before the screen is relaid.
                    editor.pushExtraTracks();
                    rebuild();
                });
        toggle.highlighted(restore);
        toggle.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "On: the world heals after the cutscene.\nOff: the destruction stays in the world.")));
        m_142416_(toggle);

        StringWidget hint = new StringWidget(Component.m_237113_(restore
                ? "The world will heal after the cutscene."
                : "Destruction will persist."), this.f_96547_);
        hint.m_264152_(panelX + PADDING, panelY + 88);
        m_142416_(hint);

        // Co-op audience: a cutscene played in co-op is either general (the whole party
        // watches) or local (only the players near where it plays are taken).
        StringWidget audienceDesc = new StringWidget(
                Component.m_237113_("In co-op, who watches this cutscene:"), this.f_96547_);
        audienceDesc.m_264152_(panelX + PADDING, panelY + 112);
        m_142416_(audienceDesc);

        // Follows the same pattern as the restore toggle: read once here for display, then flipped
        // from the live value on click.
        boolean general = editor.getCutscene().isGeneral();
        FlatButton audienceToggle = new FlatButton(panelX + PADDING, panelY + 130, buttonWidth, 22,
                Component.m_237113_(general ? "General — the whole party" : "Local — only players nearby"),
                b -> {
                    // Inverts the stored flag, so a second click returns the cutscene to its
                    // earlier audience.
                    editor.getCutscene().setGeneral(!editor.getCutscene().isGeneral());
                    editor.pushExtraTracks();
                    rebuild();
                });
        audienceToggle.highlighted(general);
        audienceToggle.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "General: every party member is brought into the cutscene.\n"
                + "Local: only members near where it plays see it; the rest keep playing.")));
        m_142416_(audienceToggle);

        // Anchored 28 pixels above the panel bottom, below the audience toggle, which ends at
        // panelY + 152.
        m_142416_(new FlatButton(panelX + PADDING, panelY + PANEL_HEIGHT - 28, buttonWidth, 20,
                Component.m_237113_("Close"), b -> m_7379_()));
    }

    /**
     * Recreates every widget so that labels and highlights match the flags just changed.
     */
    private void rebuild() {
        m_169413_();
        m_7856_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB0000000);
        graphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xF01A1C21);
        graphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + 1, 0xFF000000);
        graphics.m_280509_(panelX, panelY + PANEL_HEIGHT - 1, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF000000);
        // The header band runs from the panel top to 12 pixels past the font's f_92713_ value, so
        // its height follows the font. The title at panelY + 10 sits inside it.
        graphics.m_280509_(panelX + 1, panelY + 1, panelX + PANEL_WIDTH - 1, panelY + 8 + this.f_96547_.f_92713_ + 4, 0xF0222530);
        // A one-pixel accent line directly under the header band.
        graphics.m_280509_(panelX + 1, panelY + 8 + this.f_96547_.f_92713_ + 4, panelX + PANEL_WIDTH - 1, panelY + 8 + this.f_96547_.f_92713_ + 5, 0xFF3C93C9);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Closing passes null instead of a previous screen, as CutsceneParticlesScreen also does.
        f_96541_.m_91152_(null);
    }
}
