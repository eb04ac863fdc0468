package fr.evvirel.narrativecraft.client.editors.cutscene.menu;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.EasingType;
import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.KeyframeMenu;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CameraFollowTargetScreen;
import fr.evvirel.narrativecraft.compat.DeltaTracker;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.CameraKeyframe;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Properties panel for a camera keyframe: its easing, and the entity it follows (chosen on the
 * follow screens, which write to the keyframe themselves).
 */
public class CameraKeyframeMenu extends KeyframeMenu<CameraKeyframe> {

    private static final int LABEL_HEIGHT = 8;
    private static final int FIELD_HEIGHT = 14;
    private static final int GAP = 4;

    private Button easingButton;
    private Button followButton;
    private EasingType easing;

    public CameraKeyframeMenu(CameraKeyframe keyframe) {
        super(keyframe);
    }

    @Override
    protected void initContent() {
        // The easing is written to the keyframe only in applyChanges.
        this.easing = keyframe.getEasing();
        this.easingButton = Button.m_253074_(Component.m_237113_(easing.name()), b -> {
                    easing = EasingType.values()[(easing.ordinal() + 1) % EasingType.values().length];
                    easingButton.m_93666_(Component.m_237113_(easing.name()));
                })
                .m_253046_(100, FIELD_HEIGHT)
                .m_253136_();
        this.followButton = Button.m_253074_(followLabel(),
                        b -> Minecraft.m_91087_().m_91152_(new CameraFollowTargetScreen(keyframe)))
                .m_253046_(100, FIELD_HEIGHT)
                .m_253136_();
    }

    private Component followLabel() {
        return Component.m_237113_(keyframe.getFollow() == null ? "None" : keyframe.getFollow().getTargetName());
    }

    @Override
    protected int getContentHeight() {
        return (LABEL_HEIGHT + FIELD_HEIGHT + GAP) * 2;
    }

    @Override
    protected void renderContent(
            GuiGraphics graphics, DeltaTracker delta, int x, int y, int contentWidth, int mouseX, int mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        graphics.m_280488_(font, "Easing", x, y - 2, 0xFFAAAAAA);
        easingButton.m_264152_(x, y + LABEL_HEIGHT);
        easingButton.m_88315_(graphics, mouseX, mouseY, delta.getGameTimeDeltaTicks());
        int rowY = y + LABEL_HEIGHT + FIELD_HEIGHT + GAP;
        graphics.m_280488_(font, "Follow", x, rowY - 2, 0xFFAAAAAA);
        followButton.m_93666_(followLabel());
        followButton.m_264152_(x, rowY + LABEL_HEIGHT);
        followButton.m_88315_(graphics, mouseX, mouseY, delta.getGameTimeDeltaTicks());
    }

    @Override
    protected void onContentMouseClicked(
            double mouseX, double mouseY, int button, boolean isDoubleClick, int contentX, int contentY, int contentWidth) {
        easingButton.m_6375_(mouseX, mouseY, button);
        followButton.m_6375_(mouseX, mouseY, button);
    }

    @Override
    protected void applyChanges() {
        keyframe.setEasing(easing);
    }
}
