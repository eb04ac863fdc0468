/*
 * Keeps a working copy of a keyframe's field of view that two small buttons step down or up by 5,
 * within 30 to 110. The value is drawn as a label with the buttons beneath it, and clicks on the
 * content are passed to both buttons. The keyframe itself changes only when applyChanges writes
 * the working value back. initContent creates the buttons, so it has to run before the content is
 * rendered or clicked.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.menu;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.KeyframeMenu;
import fr.evvirel.narrativecraft.compat.DeltaTracker;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.FovKeyframe;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Properties panel for a field-of-view keyframe: steps the value by 5 degrees. */
public class FovKeyframeMenu extends KeyframeMenu<FovKeyframe> {

    /**
     * The content is this label band plus one row of buttons, 8 + 14 = 22 pixels high.
     */
    private static final int LABEL_HEIGHT = 8;
    /**
     * Also the side of each square button.
     */
    private static final int FIELD_HEIGHT = 14;

    private Button lessButton;
    private Button moreButton;
    /**
     * Working value that the buttons change; the keyframe keeps its own value until applyChanges.
     */
    private int fov;

    public FovKeyframeMenu(FovKeyframe keyframe) {
        super(keyframe);
    }

    @Override
    protected void initContent() {
        // The value is written to the keyframe only in applyChanges.
        this.fov = keyframe.getFov();
        // Clamped stepping: from 32, "-" gives max(30, 27) = 30. From a stored 120, "+" gives
        // min(110, 125) = 110.
        this.lessButton = Button.m_253074_(Component.m_237113_("-"), b -> fov = Math.max(30, fov - 5))
                .m_253046_(FIELD_HEIGHT, FIELD_HEIGHT).m_253136_();
        this.moreButton = Button.m_253074_(Component.m_237113_("+"), b -> fov = Math.min(110, fov + 5))
                .m_253046_(FIELD_HEIGHT, FIELD_HEIGHT).m_253136_();
    }

    @Override
    protected int getContentHeight() {
        return LABEL_HEIGHT + FIELD_HEIGHT;
    }

    @Override
    protected void renderContent(
            GuiGraphics graphics, DeltaTracker delta, int x, int y, int contentWidth, int mouseX, int mouseY) {
        // The label sits 2 pixels above the content top, inside the LABEL_HEIGHT band.
        graphics.m_280488_(Minecraft.m_91087_().f_91062_, "FOV: " + fov, x, y - 2, 0xFFAAAAAA);
        lessButton.m_264152_(x, y + LABEL_HEIGHT);
        // The plus button sits one button width plus a 4-pixel gap, 18 pixels, to the right of the
        // minus button.
        moreButton.m_264152_(x + FIELD_HEIGHT + 4, y + LABEL_HEIGHT);
        lessButton.m_88315_(graphics, mouseX, mouseY, delta.getGameTimeDeltaTicks());
        moreButton.m_88315_(graphics, mouseX, mouseY, delta.getGameTimeDeltaTicks());
    }

    @Override
    protected void onContentMouseClicked(
            double mouseX, double mouseY, int button, boolean isDoubleClick, int contentX, int contentY, int contentWidth) {
        // Both buttons are offered the click and each checks its own bounds. Those bounds come
        // from the positions set in the last render.
        lessButton.m_6375_(mouseX, mouseY, button);
        moreButton.m_6375_(mouseX, mouseY, button);
    }

    @Override
    protected void applyChanges() {
        keyframe.setFov(fov);
    }
}
