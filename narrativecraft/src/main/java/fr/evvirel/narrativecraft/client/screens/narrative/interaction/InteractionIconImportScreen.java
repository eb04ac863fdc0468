/*
 * Lets the user pick a PNG from an import folder under the game directory and sends its bytes to
 * the server. init() rescans the folder through refresh(), then lays out one button per visible
 * file starting at the scroll offset, followed by Refresh and Close buttons. Scrolling and Refresh
 * both rebuild the widgets, which rescans the disk each time. Choosing a file runs upload(), which
 * rejects files over 256 KiB, sends the name and bytes, and returns to the picker. Failures stay
 * on this screen and are shown as red status text.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.interaction;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.widgets.FlatButton;
import fr.evvirel.narrativecraft.network.interaction.C2SInteractionIconUpload;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.utils.Translation;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Lists PNGs dropped into config/narrativecraft/import and uploads the chosen one to the server.
 */
public class InteractionIconImportScreen extends Screen {

    private static final int ROW_H = 16;

    private final InteractionIconPickerScreen picker;
    private final List<File> files = new ArrayList<>();
    private final File importDir;
    /**
     * Index of the first file shown. mouseScrolled keeps it between 0 and files.size() - 1.
     */
    private int scroll;
    /**
     * Message shown near the bottom. While it is empty, nothing is drawn.
     */
    private String status = "";

    public InteractionIconImportScreen(InteractionIconPickerScreen picker) {
        super(Translation.message("screen.interaction.icon.import_title"));
        this.picker = picker;
        this.importDir = new File(Minecraft.getInstance().gameDirectory, "config/narrativecraft/import");
    }

    @Override
    protected void init() {
        refresh();

        int w = 220;
        int x = this.width / 2 - w / 2;
        int listTop = 58;
        // Fits 18 px rows between the list top at 58 and a 70 px bottom margin, with at least 1
        // row and at most the file count. For example, a height of 240 gives (240 - 58 - 70) / 18
        // = 6 rows.
        int rows = Math.max(1, Math.min(files.size(), (this.height - listTop - 70) / (ROW_H + 2)));
        // Clamped to the file count, so scrolling near the end shows fewer rows. With no files,
        // end is 0 and no row buttons are added.
        int end = Math.min(files.size(), scroll + rows);
        int y = listTop;
        for (int i = scroll; i < end; i++) {
            File file = files.get(i);
            this.addRenderableWidget(new FlatButton(x, y, w, ROW_H,
                    Component.literal(trim(file.getName(), 34)), b -> upload(file)));
            y += ROW_H + 2;
        }

        int bottom = this.height - 52;
        this.addRenderableWidget(new FlatButton(x, bottom, w / 2 - 2, 20,
                Translation.message("screen.interaction.icon.refresh"), b -> {
            // Resets the scroll offset before rescanning so the new list starts at its top.
            this.scroll = 0;
            this.rebuild();
        }));
        this.addRenderableWidget(new FlatButton(x + w / 2 + 2, bottom, w / 2 - 2, 20,
                Translation.message("close"), b -> onClose()));
    }

    /**
     * Clearing first stops init() from stacking a second set of buttons on the old ones.
     */
    private void rebuild() {
        this.clearWidgets();
        this.init();
    }

    private void refresh() {
        files.clear();
        // Creates the folder when it is missing. If creation fails, the list stays empty and the
        // empty-folder hint is shown.
        if (!importDir.isDirectory() && !importDir.mkdirs()) return;
        // Matches the suffix case-insensitively with Locale.ROOT, so "ICON.PNG" is listed in any
        // locale.
        File[] found = importDir.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".png"));
        // listFiles returns null on an I/O error, which leaves the list empty.
        if (found == null) return;
        for (File file : found) {
            // Skips directories whose names happen to end in .png.
            if (file.isFile()) files.add(file);
        }
        // Case-insensitive name order keeps rows in a stable order across rescans.
        files.sort(Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
    }

    private void upload(File file) {
        try {
            // The limit is 262144 bytes (256 KiB). It is checked before reading, so an oversized
            // file is never loaded, and the screen stays open showing the message.
            if (file.length() > 262144L) {
                status = Translation.message("screen.interaction.icon.too_big").getString();
                return;
            }
            byte[] png = Files.readAllBytes(file.toPath());
            // Drops the last four characters, which the filter guarantees are ".png" in some case,
            // so "Door.PNG" is sent as "Door".
            String name = file.getName().substring(0, file.getName().length() - 4);
            Services.PACKET.sendToServer(new C2SInteractionIconUpload(name, png));
            // The picker reopens and asks the server for the icon list again.
            this.minecraft.setScreen(picker);
            // Rebuilds the picker from the icons the client currently holds. The upload shows up
            // in its grid once the picker's render() sees the custom icon count change.
            picker.refresh();
        }
        catch (Exception e) {
            NarrativeCraftMod.LOGGER.warn("Could not import interaction icon {}", file, e);
            status = Translation.message("screen.interaction.icon.import_failed").getString();
        }
    }

    private static String trim(String s, int max) {
        // Keeps max - 1 characters plus an ellipsis, so a 40-character name becomes 33 characters
        // and "…", exactly 34 in total.
        return s.length() <= max ? s : s.substring(0, max - 1) + "\u2026";
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        // The upper bound is size - 1 rather than size - rows, so even the last file can be
        // scrolled to the top row.
        int max = Math.max(0, files.size() - 1);
        // Each wheel event moves one row whatever its magnitude. A positive delta (wheel up)
        // lowers the offset.
        int next = Math.max(0, Math.min(max, scroll - (int) Math.signum(delta)));
        // Rebuilds, and so rescans the disk, only when the offset actually changes. The event is
        // consumed in every case.
        if (next != scroll) {
            this.scroll = next;
            this.rebuild();
        }
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.getTitle(), this.width / 2, 16, 0xFFFFFFFF);
        graphics.drawCenteredString(this.font, Translation.message("screen.interaction.icon.import_hint"),
                this.width / 2, 32, 0xFF9AA0A8);

        // Drawn at y 64, just below the list top, where the first row would otherwise be.
        if (files.isEmpty()) {
            graphics.drawCenteredString(this.font, Translation.message("screen.interaction.icon.import_empty"),
                    this.width / 2, 64, 0xFF9AA0A8);
        }
        if (!status.isEmpty()) {
            graphics.drawCenteredString(this.font, Component.literal(status),
                    this.width / 2, this.height - 26, 0xFFE0554E);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Returns to the picker without refreshing it, since nothing was uploaded.
        this.minecraft.setScreen(picker);
    }
}
