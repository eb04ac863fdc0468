/*
 * Edits the transform keyframes of one track at the editor's current frame through a panel of
 * widgets drawn on the left side of the screen. Nine working floats hold the transform being
 * edited. loadWorking fills them from the track. commit writes them back as a keyframe with the
 * chosen easing, runs onPush and rebuilds the widgets. Frame stepping, deletion and gizmo input
 * each reload the working values and rebuild, so the sliders follow the track. When the track is a
 * CutsceneBlockDisplay, a ClientBlockGizmo can also be driven by mouse drags right of the panel,
 * by scrolling and by the R/X/Y/Z keys, and closing the screen deactivates it.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cutscene;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.EasingType;
import fr.evvirel.narrativecraft.client.editors.cutscene.ClientCutsceneMakerEditorMaker;
import fr.evvirel.narrativecraft.client.editors.cutscene.gizmo.ClientBlockGizmo;
import fr.evvirel.narrativecraft.client.editors.widgets.BoneChannelSlider;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneBlockDisplay;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneKeyframe;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.ITransformTrack;
import fr.evvirel.narrativecraft.utils.Translation;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class CutsceneBlockTransformScreen extends Screen implements NarrativeCraftModalScreen {
    /**
     * PANEL_X also serves as the panel's top and bottom margin in the background drawing, and
     * PANEL_X + PANEL_W (164) is the left edge of the area where mouse drags reach the gizmo.
     */
    private static final int PANEL_X = 6;
    private static final int PANEL_W = 158;
    private static final int PAD = 8;

    /**
     * Selects which channel the three sliders edit; key is the translation key for the mode's tab
     * button.
     */
    private enum Mode {
        MOVE("screen.limb_anim.mode.move"),
        ROTATE("screen.limb_anim.mode.rotate"),
        SCALE("screen.limb_anim.mode.scale");

        final String key;

        Mode(String key) {
            this.key = key;
        }
    }

    private final ClientCutsceneMakerEditorMaker editor;
    private final ITransformTrack display;
    private final Runnable onPush;
    private final Screen lastScreen;
    /**
     * mode and easing are fields, so they survive rebuilds; loadWorking overwrites easing only
     * when an exact keyframe exists at the frame.
     */
    private Mode mode = Mode.MOVE;
    private EasingType easing = EasingType.LINEAR;

    // Mouse-drag state while the gizmo is driven from this screen.
    private boolean gizmoDragging;
    /**
     * Only horizontal movement is tracked, so vertical mouse motion never changes the gizmo.
     */
    private double lastDragX;

    // Working transform being edited, as 9 floats.
    private float rotX, rotY, rotZ, posX, posY, posZ, scaleX = 1, scaleY = 1, scaleZ = 1;

    /**
     * loadWorking runs last so the first build already shows the track's values at the current
     * frame; the title uses the label with any namespace prefix stripped.
     */
    public CutsceneBlockTransformScreen(ClientCutsceneMakerEditorMaker editor, ITransformTrack display,
                                        Runnable onPush, Screen lastScreen) {
        super(Translation.message("screen.block_anim.title", shortBlock(display.transformLabel())));
        this.editor = editor;
        this.display = display;
        this.onPush = onPush;
        this.lastScreen = lastScreen;
        loadWorking();
    }

    /**
     * Block displays push their changes through the editor's pushBlockDisplays.
     */
    public CutsceneBlockTransformScreen(ClientCutsceneMakerEditorMaker editor, CutsceneBlockDisplay display, Screen lastScreen) {
        this(editor, display, editor::pushBlockDisplays, lastScreen);
    }

    /**
     * Read fresh on each call, so after a seek every label and keyframe operation uses the new
     * tick.
     */
    private int frame() { return editor.getCurrentFrameTick(); }

    @Override
    protected void m_7856_() {
        int x = PANEL_X + PAD;
        int w = PANEL_W - PAD * 2;
        int top = 8;
        int gap = 2;
        int titleH = this.f_96547_.f_92713_ + 3;
        int rows = 10;
        int avail = this.f_96544_ - top - 6 - titleH;
        // Ten rows share the space below the title. For f_96544_ = 240 and f_92713_ = 9: titleH =
        // 12, avail = 214, and (214 - 18) / 10 = 19, which is clamped to 18. The gizmo row is
        // counted even when it is not shown.
        int h = Mth.m_14045_((avail - gap * (rows - 1)) / rows, 11, 18);
        int t = h + gap;
        int y = top;

        StringWidget title = new StringWidget(this.m_96636_(), this.f_96547_);
        // Centers the title over the panel, capping its width at w so a long title starts at the
        // panel's inner edge.
        title.m_264152_(PANEL_X + PANEL_W / 2 - Math.min(title.m_5711_(), w) / 2, y);
        this.m_142416_(title);
        y += titleH;

        this.m_142416_(Button.m_253074_(Component.m_237113_("<<"), b -> stepFrame(-5)).m_252987_(x, y, 24, h).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> stepFrame(-1)).m_252987_(x + 26, y, 18, h).m_253136_());
        // Centers the frame label vertically in the row; its width w - 92 fills the gap between
        // the two pairs of step buttons.
        int lblY = y + Math.max(0, (h - this.f_96547_.f_92713_) / 2);
        this.m_142416_(new StringWidget(x + 46, lblY, w - 92, this.f_96547_.f_92713_,
                Translation.message("screen.limb_anim.frame", frame()), this.f_96547_));
        this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> stepFrame(1)).m_252987_(x + w - 44, y, 18, h).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_(">>"), b -> stepFrame(5)).m_252987_(x + w - 24, y, 24, h).m_253136_());
        y += t;

        Mode[] modes = Mode.values();
        // With w = 142, gap = 2 and three modes, each tab is (142 - 4) / 3 = 46 pixels wide.
        int cw = (w - gap * (modes.length - 1)) / modes.length;
        for (int i = 0; i < modes.length; i++) {
            Mode m = modes[i];
            Button mb = Button.m_253074_(Translation.message(m.key), b -> {
                this.mode = m;
                rebuild();
            }).m_252987_(x + i * (cw + gap), y, cw, h).m_253136_();
            if (m == this.mode) {
                mb.f_93623_ = false; // active tab
            }
            this.m_142416_(mb);
        }
        y += t;

        // Each slider writes into the working floats for the current mode and is handed commit as
        // its callback.
        for (int i = 0; i < 3; i++) {
            this.m_142416_(makeSlider(i, x, w, y, h));
            y += t;
        }

        this.m_142416_(Button.m_253074_(Translation.message("screen.limb_anim.easing", easing.name()), b -> {
            EasingType[] all = EasingType.values();
            // Cycles through every easing, wrapping to the first. The immediate commit stores the
            // easing with the current working values, so on a frame without a keyframe this
            // creates one.
            this.easing = all[(this.easing.ordinal() + 1) % all.length];
            commit();
        }).m_252987_(x, y, w, h).m_253136_());
        y += t;

        this.m_142416_(Button.m_253074_(Translation.message("screen.limb_anim.set_key", frame()), b -> commit()).m_252987_(x, y, w, h).m_253136_());
        y += t;
        this.m_142416_(Button.m_253074_(Translation.message("screen.limb_anim.delete_key", frame()), b -> deleteKeyframe()).m_252987_(x, y, w, h).m_253136_());
        y += t;

        // The gizmo row appears only for block displays. While the gizmo is active, its label
        // shows the channel and axis.
        if (blockDisplay() != null) {
            boolean gizmoOn = isGizmoActive();
            Component gizmoMsg = gizmoOn
                    ? Component.m_237113_("Gizmo: " + ClientBlockGizmo.getChannel().name() + " " + axisName())
                    : Translation.message("screen.block_anim.gizmo");
            this.m_142416_(Button.m_253074_(gizmoMsg, b -> {
                if (isGizmoActive()) {
                    ClientBlockGizmo.deactivate();
                } else {
                    ClientBlockGizmo.activate(editor, blockDisplay());
                }
                rebuild();
            }).m_257505_(Tooltip.m_257550_(Translation.message("screen.block_anim.gizmo_tip")))
                    .m_252987_(x, y, w, h).m_253136_());
            y += t;
        }

        this.m_142416_(Button.m_253074_(Translation.message("close"), b -> this.m_7379_()).m_252987_(x, y, w, h).m_253136_());
    }

    private CutsceneBlockDisplay blockDisplay() {
        // Any other track type yields null, which hides the gizmo controls and disables all gizmo
        // input handling.
        return display instanceof CutsceneBlockDisplay cbd ? cbd : null;
    }

    private boolean isGizmoActive() {
        CutsceneBlockDisplay bd = blockDisplay();
        return bd != null && ClientBlockGizmo.isActiveFor(bd);
    }

    private static String axisName() {
        // Axis 0 and 1 map to X and Y; any other value shows Z.
        return switch (ClientBlockGizmo.getAxis()) { case 0 -> "X"; case 1 -> "Y"; default -> "Z"; };
    }

    // Pixels -> gizmo units scale per channel.
    private double dragScale() {
        // For example, a 50 px drag moves 2 units in MOVE, turns 40 degrees in ROTATE, or scales
        // by 1 in SCALE.
        return switch (ClientBlockGizmo.getChannel()) {
            case MOVE -> 0.04;     // gizmo units per px
            case ROTATE -> 0.8;    // degrees per px
            case SCALE -> 0.02;    // scale per px
        };
    }

    // The panel covers the left of the screen, so the world viewport the 3D gizmo lives in is the
    // region right of x = PANEL_X + PANEL_W. Drags only drive the gizmo inside that region.
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button starts a drag, and only right of the panel, so clicks on the panel
        // still reach its widgets.
        if (button == 0 && isGizmoActive() && mouseX > PANEL_X + PANEL_W) {
            this.gizmoDragging = true;
            this.lastDragX = mouseX;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {
        if (this.gizmoDragging) {
            // Moving from x = 300 to x = 310 in MOVE nudges by 10 * 0.04 = 0.4. The widgets are
            // rebuilt only on release, not on every drag event.
            ClientBlockGizmo.nudge((mouseX - this.lastDragX) * dragScale());
            this.lastDragX = mouseX;
            loadWorking(); // reload the working values from the track
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (this.gizmoDragging) {
            this.gizmoDragging = false;
            rebuild();
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    // Scroll adjusts the active channel by one step while the block gizmo is active.
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // One scroll notch with a delta of 1 in ROTATE nudges by 5 degrees; the sign of delta sets
        // the direction.
        if (isGizmoActive()) {
            double step = switch (ClientBlockGizmo.getChannel()) {
                case MOVE -> 0.25;   // gizmo units
                case ROTATE -> 5.0;  // degrees
                case SCALE -> 0.1;
            };
            ClientBlockGizmo.nudge(delta * step);
            loadWorking();
            rebuild();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    // R cycles the channel; X/Y/Z pick the axis; keys only while the block gizmo is active.
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Keys are consumed only while the gizmo is active; otherwise they fall through to the
        // default handling.
        if (isGizmoActive()) {
            switch (keyCode) {
                case org.lwjgl.glfw.GLFW.GLFW_KEY_R -> { ClientBlockGizmo.cycleChannel(); rebuild(); return true; }
                case org.lwjgl.glfw.GLFW.GLFW_KEY_X -> { ClientBlockGizmo.setAxis(0); rebuild(); return true; }
                case org.lwjgl.glfw.GLFW.GLFW_KEY_Y -> { ClientBlockGizmo.setAxis(1); rebuild(); return true; }
                case org.lwjgl.glfw.GLFW.GLFW_KEY_Z -> { ClientBlockGizmo.setAxis(2); rebuild(); return true; }
                default -> { }
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * The ranges are -32..32 for position, -180..180 for rotation and 0..4 for scale; each slider
     * starts at the matching working float.
     */
    private BoneChannelSlider makeSlider(int axis, int x, int w, int y, int h) {
        String[] axes = {"X", "Y", "Z"};
        return switch (mode) {
            case MOVE -> new BoneChannelSlider(x, y, w, h, axes[axis], "%.1f", -32f, 32f,
                    positionAxis(axis), v -> setPosition(axis, v), this::commit);
            case ROTATE -> new BoneChannelSlider(x, y, w, h, axes[axis], "%.0f", -180f, 180f,
                    rotationAxis(axis), v -> setRotation(axis, v), this::commit);
            case SCALE -> new BoneChannelSlider(x, y, w, h, axes[axis], "%.2f", 0f, 4f,
                    scaleAxis(axis), v -> setScale(axis, v), this::commit);
        };
    }

    /**
     * Axis 0 is X, 1 is Y, and any other value is Z, matching the setters below.
     */
    private float rotationAxis(int axis) { return axis == 0 ? rotX : axis == 1 ? rotY : rotZ; }
    private float positionAxis(int axis) { return axis == 0 ? posX : axis == 1 ? posY : posZ; }
    private float scaleAxis(int axis) { return axis == 0 ? scaleX : axis == 1 ? scaleY : scaleZ; }

    private void setRotation(int axis, float v) { if (axis == 0) rotX = v; else if (axis == 1) rotY = v; else rotZ = v; }
    private void setPosition(int axis, float v) { if (axis == 0) posX = v; else if (axis == 1) posY = v; else posZ = v; }
    private void setScale(int axis, float v) { if (axis == 0) scaleX = v; else if (axis == 1) scaleY = v; else scaleZ = v; }

    private BoneTransform workingTransform() {
        // Argument order is rotation, position, then scale, the same grouping read back in
        // applyTransform.
        return new BoneTransform(rotX, rotY, rotZ, posX, posY, posZ, scaleX, scaleY, scaleZ);
    }

    private void applyTransform(BoneTransform t) {
        rotX = t.getRotX(); rotY = t.getRotY(); rotZ = t.getRotZ();
        posX = t.getPosX(); posY = t.getPosY(); posZ = t.getPosZ();
        scaleX = t.getScaleX(); scaleY = t.getScaleY(); scaleZ = t.getScaleZ();
    }

    // Fill the working transform from the exact keyframe at this frame, else the interpolated value, else identity.
    private void loadWorking() {
        BoneKeyframe kf = this.display.getTransformKeyframeAt(frame());
        if (kf != null) {
            applyTransform(kf.getTransform());
            // Easing is taken only from an exact keyframe; between keyframes the previously chosen
            // easing stays selected.
            this.easing = kf.getEasing();
        } else {
            BoneTransform t = this.display.sampleTransformAt(frame());
            applyTransform(t != null ? t : BoneTransform.IDENTITY);
        }
    }

    private void commit() {
        // The keyframe is stored at the current tick before onPush runs, so the push sees the new
        // keyframe.
        this.display.putTransformKeyframe(new BoneKeyframe(frame(), workingTransform(), this.easing));
        this.onPush.run();
        rebuild(); // slider values + gizmo refresh
    }

    private void deleteKeyframe() {
        this.display.removeTransformKeyframeAt(frame());
        this.onPush.run();
        // After removal, loadWorking falls back to the sampled value, so the sliders show what the
        // track now yields at this frame.
        loadWorking();
        rebuild();
    }

    private void stepFrame(int delta) {
        // frame() is read again after the seek, so loadWorking uses the new position.
        this.editor.seekToFrame(frame() + delta);
        loadWorking();
        rebuild();
    }

    /**
     * For "minecraft:stone" this returns "stone"; an id without a colon is returned unchanged.
     */
    private static String shortBlock(String id) {
        int c = id.indexOf(':');
        return c >= 0 ? id.substring(c + 1) : id;
    }

    private void rebuild() {
        // Clears all widgets and lays them out again, so the tab states, easing label, frame
        // labels and gizmo label reflect the current fields.
        this.m_169413_();
        this.m_7856_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the panel first so the widgets render on top of it.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_280273_(GuiGraphics guiGraphics) {
        // Draws the panel from (6, 6) to (164, f_96544_ - 6): a translucent fill, then a one-pixel
        // black border on each side.
        int y1 = this.f_96544_ - PANEL_X;
        guiGraphics.m_280509_(PANEL_X, PANEL_X, PANEL_X + PANEL_W, y1, 0xE0141414);
        guiGraphics.m_280509_(PANEL_X, PANEL_X, PANEL_X + PANEL_W, PANEL_X + 1, 0xFF000000);
        guiGraphics.m_280509_(PANEL_X, y1 - 1, PANEL_X + PANEL_W, y1, 0xFF000000);
        guiGraphics.m_280509_(PANEL_X, PANEL_X, PANEL_X + 1, y1, 0xFF000000);
        guiGraphics.m_280509_(PANEL_X + PANEL_W - 1, PANEL_X, PANEL_X + PANEL_W, y1, 0xFF000000);
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_7379_() {
        // Deactivates the gizmo so it does not stay active once this screen is left.
        ClientBlockGizmo.deactivate();
        this.f_96541_.m_91152_(this.lastScreen);
    }
}
