/*
 * Drives screens on a Minecraft client built fresh in a temporary game directory before each test,
 * finding widgets by their label and clicking just inside them. The tests cover the text prompt
 * InputScreen, the expression prompt a BoneChannelSlider opens on a click with button 1, the paged
 * PaginationsItemsScreen and the ink snippets screen. Each checks what the callbacks received and
 * which screen the client holds afterwards.
 */
package fr.evvirel.narrativecraft.client.screens;

import fr.evvirel.narrativecraft.client.editors.widgets.BoneChannelSlider;
import fr.evvirel.narrativecraft.client.screens.ink.InkSnippets;
import fr.evvirel.narrativecraft.client.screens.ink.InkSnippetsScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The shared screens on the stand-in client, driven by clicks and typing as a player would. */
class ScreensTest {

    private Minecraft minecraft;

    /**
     * A new client per test, so no open screen or toast carries over from an earlier test.
     */
    @BeforeEach
    void client(@TempDir File gameDir) {
        minecraft = new Minecraft(gameDir);
    }

    /**
     * Returns the first child that is an AbstractWidget whose m_6035_ text equals label exactly;
     * children with a null m_6035_ are skipped, and no match fails the test with an
     * AssertionError.
     */
    private static AbstractWidget widget(Screen screen, String label) {
        for (GuiEventListener child : screen.m_6702_()) {
            if (child instanceof AbstractWidget w && w.m_6035_() != null && w.m_6035_().getString().equals(label)) return w;
        }
        throw new AssertionError("no widget " + label);
    }

    /**
     * Clicks with button 0 one pixel right of and below the point given by m_252754_ and
     * m_252907_, and returns what the screen's m_6375_ answers, which tests use to tell whether
     * the click was taken.
     */
    private static boolean click(Screen screen, String label) {
        AbstractWidget w = widget(screen, label);
        return screen.m_6375_(w.m_252754_() + 1, w.m_252907_() + 1, 0);
    }

    /**
     * A bare screen to return to, so assertSame can tell that a child screen handed control back.
     */
    private static class Parent extends Screen {
        Parent() {
            super(Component.m_237113_("parent"));
        }
    }

    @Test
    void inputScreenHandsOnWhatWasTypedAndCancelGoesBackWithoutAnswer() {
        Parent parent = new Parent();
        List<String> answers = new ArrayList<>();
        // The trailing 5 is the maximum length the comment below relies on.
        minecraft.m_91152_(new InputScreen(Component.m_237113_("Preset name"), answers::add, parent, 5));
        Screen input = minecraft.f_91080_;
        for (char c : "Ocean!".toCharArray()) input.m_5534_(c, 0);
        input.m_7933_(259, 0, 0);
        click(input, "Done");
        // The sixth character is past the maximum length; Backspace took the fifth.
        assertEquals(List.of("Ocea"), answers);

        // Built without a length this time; answers still holds the one earlier answer, which the
        // size check below relies on.
        minecraft.m_91152_(new InputScreen(Component.m_237113_("Preset name"), answers::add, parent));
        click(minecraft.f_91080_, "Cancel");
        assertSame(parent, minecraft.f_91080_);
        // Still one answer: Cancel went back without calling the callback.
        assertEquals(1, answers.size());
    }

    @Test
    void sliderExpressionInputRefusesEmptyTextAndAppliesAValidOne() {
        List<Float> applied = new ArrayList<>();
        // Range -180 to 180 starting at 0; every value the slider applies is appended to applied.
        BoneChannelSlider slider = new BoneChannelSlider(10, 10, 100, 20, "Yaw", "%.1f", -180, 180, 0, applied::add, null);
        // The override adds the slider as a child, so it is on the screen once m_91152_ shows it.
        Screen parent = new Parent() {
            @Override
            protected void m_7856_() {
                m_142416_(slider);
            }
        };
        minecraft.m_91152_(parent);

        // A click with button 1 on the slider opens an InputScreen in place of the parent.
        parent.m_6375_(20, 15, 1);
        assertTrue(minecraft.f_91080_ instanceof InputScreen);
        // Done with nothing typed returns to the parent and applies nothing.
        click(minecraft.f_91080_, "Done");
        assertSame(parent, minecraft.f_91080_);
        assertEquals(List.of(), applied);

        parent.m_6375_(20, 15, 1);
        // '90/2' is taken as an expression, so 45 is applied and the slider moves to it.
        for (char c : "90/2".toCharArray()) minecraft.f_91080_.m_5534_(c, 0);
        click(minecraft.f_91080_, "Done");
        assertSame(parent, minecraft.f_91080_);
        assertEquals(List.of(45f), applied);
        assertEquals(45f, slider.getFloatValue(), 1e-4);
    }

    @Test
    void listScreenPagesItsItemsAndSkipsUnclickableOnes() {
        List<Integer> clicked = new ArrayList<>();
        // Thirty items 0 to 29, each shown as 'n' plus its number; only even items are clickable.
        PaginationsItemsScreen<Integer> screen = new PaginationsItemsScreen<>(Component.m_237113_("numbers"),
                IntStream.range(0, 30).boxed().toList()) {
            @Override
            protected String getItemName(Integer item) {
                return "n" + item;
            }

            @Override
            protected void onItemClicked(Integer item) {
                clicked.add(item);
            }

            @Override
            protected boolean isItemClickable(Integer item) {
                return item % 2 == 0;
            }
        };
        minecraft.m_91152_(screen);
        int perPage = screen.getItemsPerPage();
        assertTrue(perPage < 30);
        // The page count is 30 over perPage rounded up: with 12 per page, (30 + 11) / 12 = 3.
        assertEquals((30 + perPage - 1) / perPage, screen.getPageCount());
        // On the first page '<' is present but the click is not taken.
        assertFalse(click(screen, "<"));

        assertTrue(click(screen, ">"));
        assertEquals(1, screen.getPage());
        // Page 1 starts at item perPage; of perPage and perPage + 1 only the even one is recorded,
        // so the first entry is perPage rounded up to even: 12 for 12, and 12 for 11.
        click(screen, "n" + perPage);
        click(screen, "n" + (perPage + 1));
        assertEquals(List.of(perPage + (perPage % 2)), clicked.subList(0, 1));

        // More '>' clicks than pages must leave the screen on the last page, not past it.
        for (int i = 0; i < screen.getPageCount(); i++) click(screen, ">");
        assertEquals(screen.getPageCount() - 1, screen.getPage());
        // n29 is odd and ignored, so 28 is the last item recorded.
        click(screen, "n29");
        click(screen, "n28");
        assertEquals(28, clicked.get(clicked.size() - 1));
    }

    @Test
    void inkSnippetsListEverySnippetAndCopyTheChosenOneWithAToast() {
        Parent parent = new Parent();
        minecraft.m_91152_(new InkSnippetsScreen(parent));
        Screen screen = minecraft.f_91080_;
        // Taking index 1 needs ALL to hold at least two snippets.
        InkSnippets.Snippet second = InkSnippets.ALL.get(1);
        // widget throws if any snippet's name has no button on the screen.
        for (InkSnippets.Snippet snippet : InkSnippets.ALL) widget(screen, snippet.name());

        assertTrue(click(screen, second.name()));
        // The first MultiLineEditBox child is taken as the code view; its m_239249_ text must
        // equal the chosen snippet's code.
        MultiLineEditBox code = (MultiLineEditBox) screen.m_6702_().stream()
                .filter(MultiLineEditBox.class::isInstance).findFirst().orElseThrow();
        assertEquals(second.code(), code.m_239249_());

        click(screen, "Copy to clipboard");
        // The copied code is read back from the client's f_91068_, and the first toast in the list
        // must carry the copy title.
        assertEquals(second.code(), minecraft.f_91068_.m_90876_());
        SystemToast toast = (SystemToast) minecraft.m_91300_().getToasts().get(0);
        assertEquals("Copied to clipboard", toast.getTitle().getString());

        click(screen, "Back");
        assertSame(parent, minecraft.f_91080_);
    }
}
