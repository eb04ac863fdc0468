/*
 * A full-window client screen for editing one ink file, with a sidebar listing every file the
 * server reported. Edits travel only as packets: Save sends the path and text, picking another
 * file sends a request for it, and Reset sends a rebuild request. The content field holds the
 * editor text between rebuilds. Any step that rebuilds the widgets or opens a child screen must
 * copy the box text into content first, because init refills the new box from that field.
 * fileScroll picks which slice of the file list becomes row buttons on each init.
 */
package fr.evvirel.narrativecraft.client.screens.ink;

import fr.evvirel.narrativecraft.network.ink.C2SRequestInkFile;
import fr.evvirel.narrativecraft.network.ink.C2SResetInkFiles;
import fr.evvirel.narrativecraft.network.ink.C2SSaveInkFile;
import fr.evvirel.narrativecraft.platform.Services;

import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * In-game ink editor. A left file tree lists the story's {@code .ink} files; the right side
 * is the editor for the selected file. Saving sends the file to the server, then run
 * {@code /nc story reload} to apply the changes.
 */
public class InkEditorScreen extends Screen {

    /**
     * The layout constants are shared by init, the file tree, the scroll handler and render, so
     * all four agree on where the sidebar, header and button bar sit.
     */
    private static final int SIDEBAR_WIDTH = 132;
    private static final int FILE_ROW_HEIGHT = 16;
    private static final int TOP = 22;
    private static final int BOTTOM_BAR = 28; // height of the button bar

    private final List<String> files;
    private final String relativePath;
    /**
     * Holds the editor text across widget rebuilds and child screens, because init creates a fresh
     * edit box each time.
     */
    private String content;

    private MultiLineEditBox editBox;
    /**
     * Index of the first file row shown; buildFileTree clamps it on every init.
     */
    private int fileScroll = 0;

    public InkEditorScreen(String filesJoined, String relativePath, String content) {
        super(Component.m_237113_(relativePath));
        // Splitting an empty string would yield one empty entry, so an empty string becomes an
        // empty list instead.
        this.files = filesJoined.isEmpty() ? List.of() : Arrays.asList(filesJoined.split("\n"));
        this.relativePath = relativePath;
        this.content = content;
    }

    @Override
    protected void m_7856_() {
        int editorX = SIDEBAR_WIDTH + 8;
        int editorWidth = f_96543_ - editorX - 8;
        // The box is never less than 40 pixels tall. For example, a height of 240 gives 240 - 22 -
        // 28 - 6 = 184.
        int editorHeight = Math.max(40, f_96544_ - TOP - BOTTOM_BAR - 6);

        this.editBox = new MultiLineEditBox(
                this.f_96547_, editorX, TOP, editorWidth, editorHeight,
                Component.m_237113_(relativePath), this.f_96539_);
        this.editBox.m_240159_(content);
        this.m_142416_(this.editBox);
        this.m_264313_(this.editBox);

        buildFileTree();

        int buttonY = f_96544_ - BOTTOM_BAR + 4;
        int gap = 6;
        int areaWidth = f_96543_ - editorX - 8;
        // Six buttons share the width with five gaps, and each is capped at 96 pixels. For
        // example, a width of 640 gives an area of 492 and (492 - 30) / 6 = 77, while a width of
        // 854 gives 112, which is capped to 96.
        int buttonWidth = Math.min(96, (areaWidth - gap * 5) / 6);
        int x = editorX;

        this.m_142416_(Button.m_253074_(Component.m_237113_("Save"), button -> save())
                .m_252987_(x, buttonY, buttonWidth, 20).m_253136_());
        x += buttonWidth + gap;
        // Save runs before the screen closes, so the current box text is read and sent first.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Save & Close"), button -> {
            save();
            this.m_7379_();
        }).m_252987_(x, buttonY, buttonWidth, 20).m_253136_());
        x += buttonWidth + gap;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Codes"), button -> {
            // Storing the text here lets this screen's init restore it when the child screen
            // returns to this one.
            this.content = this.editBox.m_239249_();
            this.f_96541_.m_91152_(new InkSnippetsScreen(this));
        }).m_252987_(x, buttonY, buttonWidth, 20).m_253136_());
        x += buttonWidth + gap;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reference"), button -> {
            this.content = this.editBox.m_239249_();
            this.f_96541_.m_91152_(new InkReferenceScreen(this));
        }).m_252987_(x, buttonY, buttonWidth, 20).m_253136_());
        x += buttonWidth + gap;
        Button resetButton = Button.m_253074_(Component.m_237113_("Reset ink"), button -> confirmReset())
                .m_252987_(x, buttonY, buttonWidth, 20).m_253136_();
        resetButton.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "Rebuild main.ink and recreate any missing chapter/scene ink files.\n" +
                "Your written ink is kept — only the auto-generated main.ink is rewritten.")));
        this.m_142416_(resetButton);
        x += buttonWidth + gap;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), button -> this.m_7379_())
                .m_252987_(x, buttonY, buttonWidth, 20).m_253136_());
    }

    private void confirmReset() {
        // Only the cancel branch reopens this editor. On confirm, the reset packet is the only
        // action taken.
        this.f_96541_.m_91152_(new ConfirmScreen(confirmed -> {
            if (confirmed) {
                Services.PACKET.sendToServer(C2SResetInkFiles.INSTANCE);
            } else {
                this.f_96541_.m_91152_(this);
            }
        }, Component.m_237113_("Rebuild ink skeleton?"),
                Component.m_237113_("This regenerates main.ink and recreates any missing " +
                        "chapter/scene ink files. Your written ink is kept.")));
    }

    private void buildFileTree() {
        // For example, a height of 240 gives (240 - 50) / 16 = 11 rows. With 15 files, fileScroll
        // is clamped to the range 0 to 4, so the last row is never left empty while there are
        // files to fill it.
        int visibleRows = Math.max(1, (f_96544_ - TOP - BOTTOM_BAR) / FILE_ROW_HEIGHT);
        fileScroll = Mth.m_14045_(fileScroll, 0, Math.max(0, files.size() - visibleRows));
        for (int i = fileScroll; i < Math.min(files.size(), fileScroll + visibleRows); i++) {
            final String file = files.get(i);
            // The open file is marked with a gold "> " prefix, and clicking its row does nothing
            // (see switchTo).
            boolean current = file.equals(relativePath);
            Component label = current
                    ? Component.m_237113_("> " + shortLabel(file)).m_130940_(ChatFormatting.GOLD)
                    : Component.m_237113_(shortLabel(file));
            int y = TOP + (i - fileScroll) * FILE_ROW_HEIGHT;
            Button row = Button.m_253074_(label, button -> switchTo(file))
                    .m_252987_(4, y, SIDEBAR_WIDTH - 8, FILE_ROW_HEIGHT - 2).m_253136_();
            // The label shows only the file name, so the full relative path goes in the tooltip.
            row.m_257544_(Tooltip.m_257550_(Component.m_237113_(file)));
            this.m_142416_(row);
        }
    }

    private void switchTo(String file) {
        // Reselecting the open file sends no request.
        if (file.equals(relativePath)) return;
        // ask the server for the chosen file
        Services.PACKET.sendToServer(new C2SRequestInkFile(file));
    }

    private void save() {
        this.content = this.editBox.m_239249_();
        Services.PACKET.sendToServer(new C2SSaveInkFile(relativePath, this.content));
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollDelta) {
        // over the file tree: scroll the tree (persisting the open file first). Elsewhere the
        // edit area handles the wheel as usual.
        if (mouseX < SIDEBAR_WIDTH) {
            int visibleRows = Math.max(1, (f_96544_ - TOP - BOTTOM_BAR) / FILE_ROW_HEIGHT);
            int maxScroll = Math.max(0, files.size() - visibleRows);
            // A positive wheel delta moves the list up by one row and a negative one moves it
            // down. The result is clamped to the same range buildFileTree uses.
            int newScroll = Mth.m_14045_(fileScroll - (int) Math.signum(scrollDelta), 0, maxScroll);
            if (newScroll != fileScroll) {
                fileScroll = newScroll;
                this.content = this.editBox.m_239249_();
                // The rebuild runs only when the offset actually changed, so scrolling at either
                // end does nothing.
                this.m_232761_();
            }
            // The event is consumed even at the limits, so the wheel over the sidebar never
            // reaches other widgets.
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollDelta);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        // translucent sidebar + header bands
        guiGraphics.m_280509_(0, 0, SIDEBAR_WIDTH, f_96544_, 0x99101418);
        guiGraphics.m_280509_(0, 0, f_96543_, TOP - 4, 0x66000000);
        guiGraphics.m_280509_(SIDEBAR_WIDTH, 0, SIDEBAR_WIDTH + 1, f_96544_, 0xFF2B2B2B);
        guiGraphics.m_280509_(0, TOP - 4, SIDEBAR_WIDTH, TOP - 3, 0xFF2B2B2B);

        // The bands are filled before the widgets draw, so buttons and the edit box appear over
        // them. The labels below are drawn afterwards, on top.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.m_280430_(this.f_96547_,
                Component.m_237113_("Files").m_130940_(ChatFormatting.GOLD),
                8, 6, 0xFFFFFF);
        guiGraphics.m_280430_(this.f_96547_,
                Component.m_237113_(relativePath).m_130940_(ChatFormatting.WHITE),
                SIDEBAR_WIDTH + 8, 6, 0xFFFFFF);
        Component hint = Component.m_237113_("Save, then run /nc story reload")
                .m_130940_(ChatFormatting.DARK_GRAY);
        // Right-aligned: the x position is the screen width minus the hint's text width minus an
        // 8-pixel margin.
        guiGraphics.m_280430_(this.f_96547_, hint,
                f_96543_ - this.f_96547_.m_92852_(hint) - 8, 6, 0xAAAAAA);
    }

    private static String shortLabel(String relativePath) {
        // Both separators are checked, so paths written with either kind are shortened. For
        // example, "chapter_1/scene.ink" becomes "scene.ink", a path with no separator is returned
        // unchanged, and a trailing separator yields an empty label.
        int slash = Math.max(relativePath.lastIndexOf('/'), relativePath.lastIndexOf('\\'));
        return slash >= 0 ? relativePath.substring(slash + 1) : relativePath;
    }
}
