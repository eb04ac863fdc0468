/*
 * Shows one button for each entry of MainScreenPresets.ALL. Clicking one passes that preset to
 * onPick and returns to the parent screen, while cancel returns without calling it. m_7856_ sizes
 * the panel from the number of presets, centres it, and lays out the title, the preset rows and
 * the cancel button. m_280273_ draws the backdrop and the panel from the same panelX, panelY and
 * panelHeight before the widgets.
 */
package fr.evvirel.narrativecraft.client.screens.mainScreen;

import fr.evvirel.narrativecraft.client.mainScreen.MainScreenPresets;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class MainScreenPresetScreen extends Screen {

    private static final int PANEL_WIDTH = 240;
    private static final int ROW_HEIGHT = 18;
    private static final int ROW_GAP = 3;

    private final Screen parent;
    private final Consumer<MainScreenPresets.Preset> onPick;

    private int panelX;
    private int panelY;
    private int panelHeight;

    public MainScreenPresetScreen(Screen parent, Consumer<MainScreenPresets.Preset> onPick) {
        super(Translation.message("screen.mainscreen_editor.presets"));
        this.parent = parent;
        this.onPick = onPick;
    }

    @Override
    protected void m_7856_() {
        int count = MainScreenPresets.ALL.size();
        // The height grows with the number of presets, with no paging: 40 for the title area, 21
        // for each row and 26 for cancel. Three presets give 40 + 63 + 26 = 129.
        panelHeight = 40 + count * (ROW_HEIGHT + ROW_GAP) + 26;
        panelX = (this.f_96543_ - PANEL_WIDTH) / 2;
        panelY = (this.f_96544_ - panelHeight) / 2;

        StringWidget titleWidget = new StringWidget(this.m_96636_(), this.f_96547_);
        titleWidget.m_264152_(this.f_96543_ / 2 - titleWidget.m_5711_() / 2, panelY + 10);
        this.m_142416_(titleWidget);

        int rowWidth = PANEL_WIDTH - 40;
        // Rows start 30 below the top. With three presets the last row ends at 30 + 42 + 18 = 90,
        // which leaves room before cancel at 129 - 24 = 105.
        int y = panelY + 30;
        for (MainScreenPresets.Preset preset : MainScreenPresets.ALL) {
            // Each lambda captures its own preset and sends it to onPick before the parent is
            // shown.
            this.m_142416_(Button.m_253074_(Component.m_237113_(preset.displayName()), b -> {
                        onPick.accept(preset);
                        this.f_96541_.m_91152_(parent);
                    })
                    .m_252987_(panelX + 20, y, rowWidth, ROW_HEIGHT).m_253136_());
            y += ROW_HEIGHT + ROW_GAP;
        }

        this.m_142416_(Button.m_253074_(Translation.message("cancel"), b -> this.m_7379_())
                .m_252987_(panelX + 20, panelY + panelHeight - 24, rowWidth, ROW_HEIGHT).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn before the superclass call so the widgets appear over the panel.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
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
        // Cancel path, where onPick is not called.
        this.f_96541_.m_91152_(parent);
    }
}
