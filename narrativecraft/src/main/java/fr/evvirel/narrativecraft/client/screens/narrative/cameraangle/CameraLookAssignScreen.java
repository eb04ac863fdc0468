/*
 * Lists every character placement from the editor as a row: a disabled name button, then three
 * buttons that point the character's look at this camera view, switch it to follow mode, or clear
 * it. Each click changes the placement directly, then calls rebuild, which clears the widgets and
 * runs m_7856_ again so the disabled button moves to the new choice. Closing returns to the screen
 * that opened this one; nothing is saved or undone here.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cameraangle;

import fr.evvirel.narrativecraft.client.editors.cameraangle.ClientCameraAngleMakerEditorMaker;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraView;
import fr.evvirel.narrativecraft.narrative.cameraangle.CharacterPlacement;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Lets each placed character's look be set to this camera view, to follow mode, or to none.
 * The button matching a character's current choice is disabled.
 */
public class CameraLookAssignScreen extends Screen implements NarrativeCraftModalScreen {

    private static final int PANEL_W = 360;
    private static final int ROW_H = 18;
    private static final int ROW_GAP = 3;
    private static final int NAME_W = 150;
    private static final int BTN_W = 56;

    private final ClientCameraAngleMakerEditorMaker editor;
    private final CameraView cameraView;
    private final Screen lastScreen;

    public CameraLookAssignScreen(ClientCameraAngleMakerEditorMaker editor, CameraView cameraView, Screen lastScreen) {
        super(Translation.message("screen.camera_look.title", cameraView.getName()));
        this.editor = editor;
        this.cameraView = cameraView;
        this.lastScreen = lastScreen;
    }

    @Override
    protected void m_7856_() {
        int panelLeft = (this.f_96543_ - PANEL_W) / 2;
        List<CharacterPlacement> placements = editor.getCharacterPlacements();
        // At least one row of height is reserved, so an empty list still leaves room for the empty
        // message and the close button; three placements give 3 * (18 + 3) = 63 pixels.
        int contentH = Math.max(1, placements.size()) * (ROW_H + ROW_GAP);
        // Centres the block of rows vertically; the title sits 28 pixels above the first row.
        int startY = (this.f_96544_ - contentH) / 2;

        StringWidget title = new StringWidget(this.m_96636_(), this.f_96547_);
        title.m_264152_(this.f_96543_ / 2 - title.m_5711_() / 2, startY - 28);
        this.m_142416_(title);

        // The empty message takes the one row slot reserved above, and the loop below then adds
        // nothing.
        if (placements.isEmpty()) {
            StringWidget empty = new StringWidget(Translation.message("screen.camera_look.empty"), this.f_96547_);
            empty.m_264152_(this.f_96543_ / 2 - empty.m_5711_() / 2, startY);
            this.m_142416_(empty);
        }

        int y = startY;
        for (CharacterPlacement placement : placements) {
            // The name is shown on a button that does nothing and is made inactive just below, so
            // it only lines up with the choice buttons.
            Button nameBtn = Button.m_253074_(Component.m_237113_(placement.getCharacterStory().getName()), b -> {})
                .m_252987_(panelLeft, y, NAME_W, ROW_H).m_253136_();
            nameBtn.f_93623_ = false;
            this.m_142416_(nameBtn);

            // Comparing from the view's id means a placement with no look camera id just counts as
            // not looking here. The none state is not stored; it is true only when neither of the
            // other two holds.
            boolean looksHere = cameraView.getId().equals(placement.getLookCameraId());
            boolean following = placement.isLookFollowActive();
            boolean none = !looksHere && !following;

            // The three buttons start 6 pixels after the name column and are 56 wide with 4-pixel
            // gaps, so they sit at bx, bx + 60 and bx + 120.
            int bx = panelLeft + NAME_W + 6;
            addLookButton(bx, y, Translation.message("screen.camera_look.this"), looksHere, () -> {
                placement.setLookCameraId(cameraView.getId());
                rebuild();
            });
            addLookButton(bx + BTN_W + 4, y, Translation.message("screen.camera_look.follow"), following, () -> {
                placement.setLookFollowActive(true);
                rebuild();
            });
            addLookButton(bx + (BTN_W + 4) * 2, y, Translation.message("screen.camera_look.none"), none, () -> {
                placement.clearLook();
                rebuild();
            });

            y += ROW_H + ROW_GAP;
        }

        // Placed 14 pixels below the last row slot, and centred by offsetting half of its
        // 120-pixel width.
        this.m_142416_(Button.m_253074_(Translation.message("close"), b -> this.m_7379_())
            .m_252987_(this.f_96543_ / 2 - 60, startY + contentH + 14, 120, ROW_H).m_253136_());
    }

    private void addLookButton(int x, int y, Component label, boolean selected, Runnable onClick) {
        Button b = Button.m_253074_(label, btn -> onClick.run()).m_252987_(x, y, BTN_W, ROW_H).m_253136_();
        // The button for the current choice is inactive, so it cannot be picked again, and the
        // disabled button shows which choice is active.
        b.f_93623_ = !selected;
        this.m_142416_(b);
    }

    private void rebuild() {
        // Every button's state is fixed when it is built, so the whole layout is cleared and built
        // again after each change.
        this.m_169413_();
        this.m_7856_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The dark overlay is drawn before the widgets so they appear on top of it.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_280273_(GuiGraphics guiGraphics) {
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB0000000);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Only swaps back to the previous screen; the placement changes made by the buttons stay
        // in place.
        this.f_96541_.m_91152_(lastScreen);
    }
}
