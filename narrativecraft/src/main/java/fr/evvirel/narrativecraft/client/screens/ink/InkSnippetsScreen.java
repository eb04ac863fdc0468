/*
 * A two-pane screen: the left column has one button for each entry of InkSnippets.ALL, and the
 * right side shows the chosen entry's title, wrapped description and code. The selected field
 * survives widget rebuilds, so choosing a button stores its index and calls m_232761_, and init
 * then fills the code box and button flags from that index. Copy sends the stored snippet code to
 * the clipboard and shows a toast. Back reopens the parent screen instead of closing.
 */
package fr.evvirel.narrativecraft.client.screens.ink;

import fr.evvirel.narrativecraft.utils.UtilsClient;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * "Pregenerated codes" reference: a snippet list on the left and the selected snippet's
 * code in a copyable editor box on the right.
 */
public class InkSnippetsScreen extends Screen {

    private static final int SIDEBAR_WIDTH = 168;

    private final Screen parent;
    /**
     * Index into InkSnippets.ALL. It starts at the first entry and is only changed by the selector
     * buttons.
     */
    private int selected = 0;

    private MultiLineEditBox codeBox;

    public InkSnippetsScreen(Screen parent) {
        super(Component.m_237113_("Pregenerated codes"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Left: snippet selector list
        int y = 30;
        for (int i = 0; i < InkSnippets.ALL.size(); i++) {
            final int index = i;
            Button entry = Button.m_253074_(
                            Component.m_237113_(InkSnippets.ALL.get(i).name()),
                            button -> {
                                // The index is stored before the rebuild, because init reads it to
                                // fill the code box and set each button's flag.
                                this.selected = index;
                                this.m_232761_();
                            })
                    .m_252987_(8, y, SIDEBAR_WIDTH - 16, 18)
                    .m_253136_();
            // Only the entry for the current index gets false; every other entry gets true.
            entry.f_93623_ = i != selected;
            this.m_142416_(entry);
            // The buttons are 18 pixels tall on a 21-pixel step, so they start at y = 30 with a
            // 3-pixel gap between them.
            y += 21;
        }

        // Right: copyable code box
        int detailX = SIDEBAR_WIDTH + 10;
        int detailWidth = this.f_96543_ - detailX - 10;
        int codeTop = 78;
        // The box starts at y = 78, below the title at 14 and the description at 30. For example,
        // a height of 240 gives 240 - 78 - 36 = 126, with a minimum of 40.
        int codeHeight = Math.max(40, this.f_96544_ - codeTop - 36);

        this.codeBox = new MultiLineEditBox(
                this.f_96547_, detailX, codeTop, detailWidth, codeHeight,
                Component.m_237119_(), Component.m_237113_("code"));
        // The box is refilled from the list on each init, so edits made in it are dropped by the
        // next selection or resize.
        this.codeBox.m_240159_(InkSnippets.ALL.get(selected).code());
        this.m_142416_(this.codeBox);

        this.m_142416_(Button.m_253074_(Component.m_237113_("Copy to clipboard"), button -> copySelected())
                .m_252987_(detailX, this.f_96544_ - 28, 150, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), button -> this.m_7379_())
                .m_252987_(this.f_96543_ - 90, this.f_96544_ - 28, 80, 20)
                .m_253136_());
    }

    private void copySelected() {
        // The code is copied from the stored snippet, not from the box, so edits in the box never
        // reach the clipboard.
        InkSnippets.Snippet snippet = InkSnippets.ALL.get(selected);
        this.f_96541_.f_91068_.m_90911_(snippet.code());
        UtilsClient.sendToast(
                Component.m_237113_("Copied to clipboard"),
                Component.m_237113_(snippet.name() + " — paste with Ctrl+V"));
    }

    @Override
    public void m_7379_() {
        // When the parent is the ink editor, its init runs again and restores the text it stored
        // before opening this screen.
        this.f_96541_.m_91152_(this.parent);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        // Sidebar backdrop behind the snippet list
        guiGraphics.m_280509_(0, 0, SIDEBAR_WIDTH, this.f_96544_, 0x88000000);

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.m_280430_(this.f_96547_,
                Component.m_237113_("Snippets").m_130940_(ChatFormatting.GOLD), 8, 12, 0xFFFFFF);

        // Selected snippet title + description
        InkSnippets.Snippet snippet = InkSnippets.ALL.get(selected);
        int detailX = SIDEBAR_WIDTH + 10;
        guiGraphics.m_280430_(this.f_96547_,
                Component.m_237113_(snippet.name()).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
                detailX, 14, 0xFFFFFF);

        int dy = 30;
        // The description wraps to the width of the right pane, matching the box's width of width
        // - detailX - 10.
        for (FormattedCharSequence line : this.f_96547_.m_92923_(
                Component.m_237113_(snippet.description()).m_130940_(ChatFormatting.GRAY),
                this.f_96543_ - detailX - 10)) {
            guiGraphics.m_280648_(this.f_96547_, line, detailX, dy, 0xCCCCCC);
            // Each wrapped line moves down by the font's line height plus one pixel.
            dy += this.f_96547_.f_92710_ + 1;
        }
    }
}
