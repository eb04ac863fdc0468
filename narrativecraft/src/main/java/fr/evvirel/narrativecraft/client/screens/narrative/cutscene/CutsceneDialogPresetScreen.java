/*
 * Lists every entry of DialogPresets.ALL as a button in a centred panel whose height grows with
 * the number of presets. Clicking a button passes that preset to the consumer given by the caller
 * and then returns to the parent; Cancel returns without calling the consumer.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.dialog.DialogPresets;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Modal listing the preset dialog boxes as buttons; picking one applies it via
 * the provided consumer and returns to the dialog editor.
 */
public class CutsceneDialogPresetScreen extends Screen {

    private static final int PANEL_WIDTH = 220;
    private static final int ROW_HEIGHT = 18;
    private static final int ROW_GAP = 3;

    private final Screen parent;
    private final Consumer<DialogPresets.Preset> onPick;

    private int panelX, panelY, panelHeight;

    public CutsceneDialogPresetScreen(Screen parent, Consumer<DialogPresets.Preset> onPick) {
        super(Translation.message("screen.cutscene_dialog_editor.presets"));
        this.parent = parent;
        this.onPick = onPick;
    }

    @Override
    protected void m_7856_() {
        int count = DialogPresets.ALL.size();
        // 40 pixels for the title area, 21 per preset row and 26 for the cancel row: four presets
        // give 40 + 84 + 26 = 150.
        panelHeight = 40 + count * (ROW_HEIGHT + ROW_GAP) + 26;
        panelX = (this.f_96543_ - PANEL_WIDTH) / 2;
        panelY = (this.f_96544_ - panelHeight) / 2;

        StringWidget title = new StringWidget(this.m_96636_(), this.f_96547_);
        title.m_264152_(this.f_96543_ / 2 - title.m_5711_() / 2, panelY + 10);
        m_142416_(title);

        int y = panelY + 30;
        for (DialogPresets.Preset preset : DialogPresets.ALL) {
            // The consumer runs before the screen switches back, so the parent already holds the
            // preset's values when it is shown again.
            m_142416_(Button.m_253074_(Component.m_237113_(preset.name), b -> {
                        onPick.accept(preset);
                        this.f_96541_.m_91152_(parent);
                    }).m_252987_(panelX + 20, y, PANEL_WIDTH - 40, ROW_HEIGHT).m_253136_());
            y += ROW_HEIGHT + ROW_GAP;
        }

        // Cancel sits 24 pixels above the panel's bottom edge, inside the 26 pixels reserved for
        // it.
        m_142416_(Button.m_253074_(Translation.message("cancel"), b -> m_7379_())
                .m_252987_(panelX + 20, panelY + panelHeight - 24, PANEL_WIDTH - 40, ROW_HEIGHT).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        // Dims everything behind the panel, then fills the panel and draws a one-pixel dark line
        // along its top and bottom edges.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xC0000000);
        graphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + panelHeight, 0xF01A1A1A);
        graphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + 1, 0xFF000000);
        graphics.m_280509_(panelX, panelY + panelHeight - 1, panelX + PANEL_WIDTH, panelY + panelHeight, 0xFF000000);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(parent);
    }
}
