/*
 * A read-only style help screen that fills one large edit box with text built from the ink tag
 * dispatcher's help entries, followed by fixed examples, with a Back button underneath. Closing
 * returns to the screen that opened it instead of leaving the UI.
 */
package fr.evvirel.narrativecraft.client.screens.ink;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.narrative.inkTag.InkTagDispatcherImpl;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Scrollable reference of the ink action tags (each with the arguments it takes) and
 * copy-paste examples.
 */
public class InkReferenceScreen extends Screen {

    private final Screen parent;

    public InkReferenceScreen(Screen parent) {
        super(Component.m_237113_("Ink reference"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        int margin = 20;
        int top = 28;
        int boxWidth = this.f_96543_ - margin * 2;
        // The box height leaves 28 pixels above it and 40 below it for the Back button, which sits
        // at height - 26, with a minimum of 40.
        int boxHeight = Math.max(40, this.f_96544_ - top - 16 - 24);

        MultiLineEditBox box = new MultiLineEditBox(
                this.f_96547_, margin, top, boxWidth, boxHeight,
                Component.m_237119_(), Component.m_237113_("Ink reference"));
        // The text is rebuilt on every init, so any typing in the box is lost when the screen is
        // resized or reopened.
        box.m_240159_(buildReference());
        this.m_142416_(box);

        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), button -> this.m_7379_())
                .m_252987_(this.f_96543_ / 2 - 50, this.f_96544_ - 26, 100, 20)
                .m_253136_());
    }

    /** Built at runtime so the reference always lists the tags actually registered. */
    private static String buildReference() {
        StringBuilder sb = new StringBuilder();

        sb.append("INK TAGS — write each on its own line, prefixed with #\n");
        sb.append("Syntax: <required>  [optional=default]  [--flag]\n\n");
        for (InkTagDispatcherImpl.InkActionHelp help : NarrativeCraftMod.getInstance().getInkTagDispatcher().getHelpEntries()) {
            sb.append("# ").append(help.syntax()).append('\n');
            // A tag with an empty description gets only its syntax line. Every entry is followed
            // by a blank separator line.
            if (!help.description().isEmpty()) {
                sb.append("    ").append(help.description()).append('\n');
            }
            sb.append('\n');
        }

        // These examples are written out here and are not taken from InkSnippets.ALL.
        sb.append("\nEXAMPLES\n\n");
        sb.append("» Scene with dialogue\n");
        sb.append("=== chapter_1_myscene ===\n# on_enter\nSteve: Hello, traveler!\n-> DONE\n\n");
        sb.append("» Cutscene + camera + interaction\n");
        sb.append("=== chapter_1_myscene ===\n# on_enter\n# cutscene \"MyCutscene\"\n# camera \"MyAngle\" Steve\n");
        sb.append("Steve: Let's look around...\n# interaction start \"MyInteraction\"\n# gameplay\n-> DONE\n\n");
        sb.append("= myzone\nThere's nothing here...\n# gameplay\n-> DONE\n\n");
        sb.append("» Player choices\n");
        sb.append("Steve: Which way?\n+ [Go left] -> left_path\n+ [Go right] -> right_path\n\n");
        sb.append("= left_path\nSteve: You went left.\n-> DONE\n");

        return sb.toString();
    }

    @Override
    public void m_7379_() {
        // Returning to the parent rather than closing lets the editor run its init again with the
        // text it stored before opening this screen.
        this.f_96541_.m_91152_(this.parent);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        // The title is centred horizontally at y = 12, above the box's top of 28.
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 12, 0xFFFFFF);
    }
}
