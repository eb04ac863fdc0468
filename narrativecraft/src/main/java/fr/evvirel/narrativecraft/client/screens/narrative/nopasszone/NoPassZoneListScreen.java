/*
 * Lists the no-pass zones of the editor's current group and lets the user add a zone by name,
 * teleport to a zone's centre, open NoPassZoneEditScreen, and delete after confirmation, eight
 * rows at a time. getItems reads editor.getGroup().getZones() on each call, and every change
 * mutates that list in place. Each visible change goes through rebuild, which clears the widgets
 * and reruns m_7856_ while keeping the text typed in the name field. scrollOffset is shared by
 * m_7856_, the wheel handler and the arrow buttons, and is clamped on each build.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.nopasszone;

import fr.evvirel.narrativecraft.client.editors.nopasszone.ClientNoPassZoneMakerEditorMaker;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZone;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneType;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class NoPassZoneListScreen extends Screen {

    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP = 4;
    private static final int NAME_WIDTH = 160;
    private static final int LIST_START_Y = 60;
    private static final int MAX_PER_PAGE = 8;

    private final ClientNoPassZoneMakerEditorMaker editor;
    private final Screen lastScreen;
    private EditBox nameInput;
    /**
     * Index of the first visible zone, kept between 0 and size - 8.
     */
    private int scrollOffset = 0;

    public NoPassZoneListScreen(ClientNoPassZoneMakerEditorMaker editor, Screen lastScreen) {
        super(Translation.message("screen.nopasszone.zones"));
        this.editor = editor;
        this.lastScreen = lastScreen;
    }

    private List<NoPassZone> getItems() {
        return editor.getGroup().getZones();
    }

    @Override
    protected void m_7856_() {
        // Champ de saisie + bouton Ajouter
        nameInput = new EditBox(this.f_96547_, this.f_96543_ / 2 - 80, 30, 140, 18, Component.m_237119_());
        nameInput.m_257771_(Translation.message("screen.nopasszone.add_zone"));
        m_142416_(nameInput);
        m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> {
                    String name = nameInput.m_94155_().trim();
                    // Blank input is silently ignored, and names must be unique ignoring case, so
                    // "Gate" is rejected while "gate" exists.
                    if (!name.isEmpty() && getItems().stream().noneMatch(z -> z.getName().equalsIgnoreCase(name))) {
                        // New zones start as NO_ENTER with both corners at the zero vector, which
                        // the edit screen and teleportTo treat as unset.
                        getItems().add(new NoPassZone(name, NoPassZoneType.NO_ENTER, Vec3.f_82478_, Vec3.f_82478_));
                        // Cleared before rebuild, because rebuild restores whatever the field
                        // holds.
                        nameInput.m_94144_("");
                        rebuild();
                    }
                })
                .m_252987_(this.f_96543_ / 2 + 65, 30, 20, 18)
                .m_253136_());

        m_142416_(
                Button.m_253074_(Component.m_237113_("<"), b -> m_7379_()).m_252987_(5, 5, 20, 20).m_253136_());

        // Liste (scrollable, MAX_PER_PAGE lignes) + indicateurs de défilement
        List<NoPassZone> items = getItems();
        int maxOffset = Math.max(0, items.size() - MAX_PER_PAGE);
        // Re-clamping keeps the offset valid after a deletion shrinks the list, e.g. with 10 zones
        // at offset 2, deleting one gives maxOffset 1 and offset 1.
        scrollOffset = Mth.m_14045_(scrollOffset, 0, maxOffset);
        int start = scrollOffset;
        int end = Math.min(start + MAX_PER_PAGE, items.size());
        for (int i = start; i < end; i++) {
            // Row y is 60 + visibleIndex * 24, so the eighth row lands at 228.
            addRow(LIST_START_Y + (i - start) * (ROW_HEIGHT + ROW_GAP), items.get(i));
        }
        buildScrollControls(items.size());
    }

    private void addRow(int y, NoPassZone zone) {
        // The row is 160 + 4 + 20 + 4 + 20 = 208 px wide, and starting at half width minus 104
        // centres it.
        int rowX = this.f_96543_ / 2 - NAME_WIDTH / 2 - 20 - 4;

        // Téléportation au centre
        m_142416_(Button
                .m_253074_(Component.m_237113_(zone.getName()), b -> teleportTo(zone.center()))
                .m_252987_(rowX, y, NAME_WIDTH, ROW_HEIGHT)
                .m_253136_());

        // Éditer (ouvre le sous-écran d'édition)
        m_142416_(Button
                .m_253074_(Component.m_237113_("\u270e"), b -> this.f_96541_
                        .m_91152_(new NoPassZoneEditScreen(editor, zone, this)))
                .m_252987_(rowX + NAME_WIDTH + 4, y, 20, ROW_HEIGHT)
                .m_253136_());

        // Supprimer
        m_142416_(Button
                .m_253074_(Component.m_237113_("\u2716"), b -> confirmDelete(zone.getName(), () -> getItems()
                        .removeIf(z -> z.getId().equals(zone.getId()))))
                .m_252987_(rowX + NAME_WIDTH + 4 + 20 + 4, y, 20, ROW_HEIGHT)
                .m_253136_());
    }

    private void confirmDelete(String name, Runnable onConfirmed) {
        this.f_96541_
                .m_91152_(new ConfirmScreen(
                        confirmed -> {
                            if (confirmed) onConfirmed.run();
                            // This screen is reopened and rebuilt whether or not deletion was
                            // confirmed, so the list reflects the current zones.
                            this.f_96541_.m_91152_(this);
                            rebuild();
                        },
                        Translation.message("screen.confirm.title"),
                        Translation.message("screen.confirm.delete", name)));
    }

    private void teleportTo(Vec3 position) {
        // A zero centre is taken as unset corners, and nothing happens.
        if (position == null || position.equals(Vec3.f_82478_)) return;
        LocalPlayer player = this.f_96541_.f_91074_;
        if (player == null) return;
        // The screen is closed first, then the local position is set and a position packet
        // carrying the player's m_20096_ flag is sent so the server sees the move.
        this.f_96541_.m_91152_(null);
        player.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        player.f_108617_.m_104955_(
                new ServerboundMovePlayerPacket.Pos(position.f_82479_, position.f_82480_, position.f_82481_,
                        player.m_20096_()));
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollDelta) {
        int maxOffset = Math.max(0, getItems().size() - MAX_PER_PAGE);
        // When everything fits on one page, scrolling is left to the superclass.
        if (maxOffset == 0) return super.m_6050_(mouseX, mouseY, scrollDelta);
        // Each wheel event moves exactly one row whatever its magnitude, and a positive delta
        // moves toward the top.
        int newOffset = Mth.m_14045_(scrollOffset - (int) Math.signum(scrollDelta), 0, maxOffset);
        if (newOffset != scrollOffset) {
            scrollOffset = newOffset;
            rebuild();
        }
        return true;
    }

    private void buildScrollControls(int totalItems) {
        int maxOffset = Math.max(0, totalItems - MAX_PER_PAGE);
        if (maxOffset == 0) return;
        // Controls sit below the eighth row slot (60 + 8 * 24 + 4 = 256), even when fewer rows
        // remain on the last page.
        int controlsY = LIST_START_Y + MAX_PER_PAGE * (ROW_HEIGHT + ROW_GAP) + 4;
        int centerX = this.f_96543_ / 2;

        if (scrollOffset > 0) {
            this.m_142416_(Button
                    .m_253074_(Component.m_237113_("\u25b2"), b -> {
                        scrollOffset = Math.max(0, scrollOffset - 1);
                        rebuild();
                    })
                    .m_252987_(centerX - 46, controlsY, 20, 18)
                    .m_253136_());
        }

        // The range is shown 1-based, e.g. offset 3 with 12 zones shows "4-11/12".
        int firstShown = scrollOffset + 1;
        int lastShown = Math.min(scrollOffset + MAX_PER_PAGE, totalItems);
        Component label = Component.m_237113_(firstShown + "-" + lastShown + "/" + totalItems);
        StringWidget rangeWidget = new StringWidget(label, this.f_96547_);
        rangeWidget.m_264152_(centerX - this.f_96547_.m_92852_(label) / 2, controlsY + 4);
        this.m_142416_(rangeWidget);

        if (scrollOffset < maxOffset) {
            this.m_142416_(Button
                    .m_253074_(Component.m_237113_("\u25bc"), b -> {
                        scrollOffset = Math.min(maxOffset, scrollOffset + 1);
                        rebuild();
                    })
                    .m_252987_(centerX + 26, controlsY, 20, 18)
                    .m_253136_());
        }
    }

    private void rebuild() {
        // Saved because m_7856_ replaces nameInput with a fresh empty box.
        String typed = nameInput.m_94155_();
        this.m_169413_();
        m_7856_();
        nameInput.m_94144_(typed);
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(lastScreen);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
