/*
 * Lists the characters of the cutscene being edited, one button each, and opens EyesEditScreen for
 * the chosen one with this picker as its return screen. m_7856_ rebuilds the whole layout from the
 * current height and scrollOffset, so the arrow buttons and m_6050_ only change the offset and
 * then call rebuild. Close and m_7379_ go back to lastScreen.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.eyes;

import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.narrative.character.ICharacterStory;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class CutsceneEyesPickerScreen extends Screen implements NarrativeCraftModalScreen {

    private final ClientCutsceneMakerEditorMaker editor;
    private final Screen lastScreen;

    /**
     * scrollOffset survives rebuilds; maxPerPage is set by the last layout and read by m_6050_.
     */
    private int scrollOffset = 0;
    private int maxPerPage = 1;

    public CutsceneEyesPickerScreen(ClientCutsceneMakerEditorMaker editor, Screen lastScreen) {
        super(Translation.message("screen.eyes.pick_character"));
        this.editor = editor;
        this.lastScreen = lastScreen;
    }

    @Override
    protected void m_7856_() {
        int w = 160;
        int x = 10;
        // Fixed layout with paging so a long cast can't run the Close button off-screen.
        int listStartY = 24;
        int rowH = 18;
        int step = rowH + 2;

        List<ICharacterStory> characters = editor.getCutsceneCharacters();

        // Laid out bottom-up from f_96544_. At a height of 240, the close row sits at 216, the
        // arrow row at 194 and the list ends at 190, so (190 - 24) / 20 = 8 rows fit; max(1, …)
        // keeps at least one row on a very short screen.
        int closeY = f_96544_ - 6 - rowH;
        int scrollRowY = closeY - 4 - rowH;
        int listBottom = scrollRowY - 4;
        maxPerPage = Math.max(1, (listBottom - listStartY) / step);

        int total = characters.size();
        int maxOffset = Math.max(0, total - maxPerPage);
        // Clamped on every layout, so a shrunk cast cannot leave the offset past the last full
        // page; 20 characters with 8 per page allow offsets 0 to 12.
        scrollOffset = Mth.m_14045_(scrollOffset, 0, maxOffset);
        int start = scrollOffset;
        int end = Math.min(start + maxPerPage, total);

        int y = listStartY;
        for (int i = start; i < end; i++) {
            ICharacterStory character = characters.get(i);
            m_142416_(Button.m_253074_(Component.m_237113_(character.getName()), b ->
                    f_96541_.m_91152_(new EyesEditScreen(
                            new CutsceneEyesTarget(editor, character), this)))
                    .m_252987_(x, y, w, rowH).m_253136_());
            y += step;
        }

        // The paging row appears only when the list overflows. Each arrow shows only when it can
        // move, and the label reads like "1-8/20".
        if (maxOffset > 0) {
            if (scrollOffset > 0) {
                m_142416_(Button.m_253074_(Component.m_237113_("▲"),
                        b -> { scrollOffset = Math.max(0, scrollOffset - 1); rebuild(); })
                        .m_252987_(x, scrollRowY, 20, rowH).m_253136_());
            }
            Component label = Component.m_237113_((start + 1) + "-" + end + "/" + total);
            StringWidget range = new StringWidget(label, this.f_96547_);
            // Centres the label on the list column using the text's width.
            range.m_264152_(x + w / 2 - this.f_96547_.m_92852_(label) / 2, scrollRowY + 5);
            m_142416_(range);
            if (scrollOffset < maxOffset) {
                m_142416_(Button.m_253074_(Component.m_237113_("▼"),
                        b -> { scrollOffset = Math.min(maxOffset, scrollOffset + 1); rebuild(); })
                        .m_252987_(x + w - 20, scrollRowY, 20, rowH).m_253136_());
            }
        }

        m_142416_(Button.m_253074_(Translation.message("close"), b -> m_7379_())
                .m_252987_(x, closeY, w, rowH).m_253136_());
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollDelta) {
        // Recomputed from the current cast with the page size from the last layout; when there is
        // nothing to scroll, the event goes to super.
        int maxOffset = Math.max(0, editor.getCutsceneCharacters().size() - maxPerPage);
        if (maxOffset == 0) return super.m_6050_(mouseX, mouseY, scrollDelta);
        // Moves one row per event whatever the delta's size; a positive delta lowers the offset,
        // scrolling toward the top.
        int newOffset = Mth.m_14045_(scrollOffset - (int) Math.signum(scrollDelta), 0, maxOffset);
        if (newOffset != scrollOffset) {
            scrollOffset = newOffset;
            rebuild();
        }
        return true;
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
        f_96541_.m_91152_(lastScreen);
    }
}
