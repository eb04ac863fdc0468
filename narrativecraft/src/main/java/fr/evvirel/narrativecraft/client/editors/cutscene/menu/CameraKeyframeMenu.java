/*
 * Edits one camera keyframe with staging. initContent copies the easing and the six numbers into a
 * local field and text boxes. renderContent lays these out again on every frame. Clicks, typed
 * characters and keys go to the buttons and to the focused box, and nothing reaches the keyframe
 * until applyChanges parses the boxes back. The follow button opens a separate screen that edits
 * the keyframe directly, so its label is rebuilt on each frame. initContent must run before
 * rendering or input, because the buttons and boxes are created there.
 */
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
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/**
 * Properties panel for a camera keyframe: its position (X, Y, Z), its rotation (pitch, yaw and the rotation around
 * the view, roll), its easing, and the entity it follows with its camera preset (chosen on the follow screens,
 * which write to the keyframe themselves).
 */
public class CameraKeyframeMenu extends KeyframeMenu<CameraKeyframe> {

    private static final int LABEL_HEIGHT = 8;
    private static final int FIELD_HEIGHT = 14;
    /**
     * One row is LABEL_HEIGHT + FIELD_HEIGHT + GAP = 26 pixels, and rendering and getContentHeight
     * both rely on this.
     */
    private static final int GAP = 4;
    /**
     * Indexed like fields and values(); "Rotate" labels the roll.
     */
    private static final String[] LABELS = {"X", "Y", "Z", "Pitch", "Yaw", "Rotate"};

    private Button easingButton;
    private Button followButton;
    private EasingType easing;
    /** X, Y, Z, pitch, yaw and roll, as typed. */
    private final EditBox[] fields = new EditBox[6];

    public CameraKeyframeMenu(CameraKeyframe keyframe) {
        super(keyframe);
    }

    @Override
    protected void initContent() {
        // The easing and the fields are written to the keyframe only in applyChanges.
        this.easing = keyframe.getEasing();
        this.easingButton = Button.m_253074_(Component.m_237113_(easing.name()), b -> {
                    // Steps through the EasingType constants in declaration order, wrapping from
                    // the last back to the first.
                    easing = EasingType.values()[(easing.ordinal() + 1) % EasingType.values().length];
                    easingButton.m_93666_(Component.m_237113_(easing.name()));
                })
                .m_253046_(100, FIELD_HEIGHT)
                .m_253136_();
        this.followButton = Button.m_253074_(followLabel(),
                        b -> Minecraft.m_91087_().m_91152_(new CameraFollowTargetScreen(keyframe)))
                .m_253046_(100, FIELD_HEIGHT)
                .m_253136_();
        double[] values = values();
        for (int i = 0; i < fields.length; i++) {
            // The position and width given here are overwritten by renderContent on every frame.
            fields[i] = new EditBox(Minecraft.m_91087_().f_91062_, 0, 0, 40, FIELD_HEIGHT, Component.m_237113_(LABELS[i]));
            fields[i].m_94144_(format(values[i]));
        }
    }

    private double[] values() {
        Vec3 pos = keyframe.getPosition().getPosition();
        Vec3 rot = keyframe.getPosition().getRotation();
        return new double[]{pos.f_82479_, pos.f_82480_, pos.f_82481_, rot.f_82479_, rot.f_82480_, rot.f_82481_};
    }

    private static String format(double value) {
        // Locale.ROOT keeps '.' as the decimal separator, so the text both matches the comparison
        // in applyChanges and parses with Double.parseDouble.
        return String.format(java.util.Locale.ROOT, "%.2f", value);
    }

    private Component followLabel() {
        // Shows "None" without a follow, otherwise "name, PRESET".
        return Component.m_237113_(keyframe.getFollow() == null ? "None"
                : keyframe.getFollow().getTargetName() + ", " + keyframe.getFollow().getPreset().name());
    }

    @Override
    protected int getContentHeight() {
        // Position, rotation, then easing beside follow: three rows of a label, a field and a gap.
        return (LABEL_HEIGHT + FIELD_HEIGHT + GAP) * 3;
    }

    @Override
    protected void renderContent(
            GuiGraphics graphics, DeltaTracker delta, int x, int y, int contentWidth, int mouseX, int mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        // Three columns share the width minus two gaps; for example, a width of 200 gives cells of
        // (200 - 8) / 3 = 64.
        int cell = (contentWidth - GAP * 2) / 3;
        for (int i = 0; i < fields.length; i++) {
            // i % 3 picks the column and i / 3 the row, so indices 0 to 2 fill the position row
            // and 3 to 5 the rotation row.
            int fieldX = x + (i % 3) * (cell + GAP);
            int rowY = y + (i / 3) * (LABEL_HEIGHT + FIELD_HEIGHT + GAP);
            graphics.m_280488_(font, LABELS[i], fieldX, rowY - 2, 0xFFAAAAAA);
            fields[i].m_264152_(fieldX, rowY + LABEL_HEIGHT);
            fields[i].m_93674_(cell);
            fields[i].m_88315_(graphics, mouseX, mouseY, delta.getGameTimeDeltaTicks());
        }
        int rowY = y + (LABEL_HEIGHT + FIELD_HEIGHT + GAP) * 2;
        // Easing and follow share the third row in halves; a width of 200 gives each button 98.
        int half = (contentWidth - GAP) / 2;
        graphics.m_280488_(font, "Easing", x, rowY - 2, 0xFFAAAAAA);
        easingButton.m_264152_(x, rowY + LABEL_HEIGHT);
        easingButton.m_93674_(half);
        easingButton.m_88315_(graphics, mouseX, mouseY, delta.getGameTimeDeltaTicks());
        graphics.m_280488_(font, "Follow, preset", x + half + GAP, rowY - 2, 0xFFAAAAAA);
        // Refreshed on every frame so that a change made on the follow screen shows without
        // rebuilding the panel.
        followButton.m_93666_(followLabel());
        followButton.m_264152_(x + half + GAP, rowY + LABEL_HEIGHT);
        followButton.m_93674_(half);
        followButton.m_88315_(graphics, mouseX, mouseY, delta.getGameTimeDeltaTicks());
    }

    @Override
    protected void onContentMouseClicked(
            double mouseX, double mouseY, int button, boolean isDoubleClick, int contentX, int contentY, int contentWidth) {
        // Each button is offered every click and acts only when the click falls within its own
        // bounds.
        easingButton.m_6375_(mouseX, mouseY, button);
        followButton.m_6375_(mouseX, mouseY, button);
        // The field under the mouse takes the typed keys; the others lose them.
        for (EditBox field : fields) {
            // The hit test uses the bounds set by the last renderContent, so a click before the
            // first render tests position 0, 0.
            boolean hovered = mouseX >= field.m_252754_() && mouseX < field.m_252754_() + field.m_5711_()
                    && mouseY >= field.m_252907_() && mouseY < field.m_252907_() + field.m_93694_();
            field.m_93692_(hovered);
            if (hovered) field.m_6375_(mouseX, mouseY, button);
        }
    }

    @Override
    public void charTyped(char codePoint, int modifiers) {
        for (EditBox field : fields) {
            // Only the box focused by the last click takes input.
            if (field.m_93696_()) field.m_5534_(codePoint, modifiers);
        }
    }

    @Override
    public void keyPressed(int keyCode, int scanCode, int modifiers) {
        for (EditBox field : fields) {
            if (field.m_93696_()) field.m_7933_(keyCode, scanCode, modifiers);
        }
    }

    @Override
    protected void applyChanges() {
        keyframe.setEasing(easing);
        // A field left as shown keeps its exact value; text that is no number is ignored.
        double[] values = values();
        for (int i = 0; i < fields.length; i++) {
            String text = fields[i].m_94155_().trim();
            if (text.equals(format(values[i]))) continue;
            try {
                // Text that fails to parse leaves that slot at the keyframe's current value.
                values[i] = Double.parseDouble(text);
            } catch (NumberFormatException ignored) {
            }
        }
        // Both vectors are replaced even when no box changed, with the values they already held.
        keyframe.getPosition().setPosition(new Vec3(values[0], values[1], values[2]));
        keyframe.getPosition().setRotation(new Vec3(values[3], values[4], values[5]));
    }
}
