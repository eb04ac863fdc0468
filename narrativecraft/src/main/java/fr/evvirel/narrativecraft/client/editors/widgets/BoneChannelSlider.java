/*
 * Maps a float channel value in [min, max] onto the slider's 0–1 position f_93577_ and back, and
 * draws itself as a flat bar with a fill, a handle and label/value text. Drag changes reach
 * onApply through m_5697_, and each release then runs onCommit. Middle-click negation and
 * right-click expressions typed into an InputScreen go through applyDirect, which fires both
 * callbacks. setFloatValue updates the slider from outside while suppressCallback keeps m_5697_
 * silent.
 */
package fr.evvirel.narrativecraft.client.editors.widgets;

import fr.evvirel.narrativecraft.client.screens.InputScreen;
import fr.evvirel.narrativecraft.utils.ExpressionEvaluator;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Flat per-axis slider for a single bone channel.
 * Drawn by hand in the dark {@link EditorTheme} (colored fill behind the label, accent drag handle)
 * rather than Minecraft's vanilla textured slider. Dragging calls {@code onApply} on every change and
 * the configured {@code onCommit} fires once on release.
 * Middle-click negates the value; right-click opens an expression dialog (e.g. {@code 90/2}).
 */
public class BoneChannelSlider extends AbstractSliderButton {

    private final String label;
    private final String format;
    private final float min;
    private final float max;
    private final Consumer<Float> onApply;
    private final Runnable onCommit;
    /**
     * Set only inside setFloatValue, so outside updates are not echoed back into onApply.
     */
    private boolean suppressCallback;

    public BoneChannelSlider(int x, int y, int width, int height, String label, String format, float min, float max, float initial, Consumer<Float> onApply, Runnable onCommit) {
        // The initial value is converted to a ratio before the superclass stores it, and the empty
        // message is replaced at once by the m_5695_ call below.
        super(x, y, width, height, Component.m_237119_(), toRatio(initial, min, max));
        this.label = label;
        this.format = format;
        this.min = min;
        this.max = max;
        this.onApply = onApply;
        this.onCommit = onCommit;
        this.m_5695_();
    }

    private static double toRatio(float value, float min, float max) {
        // A zero or inverted range has no span to divide by, so the position pins to 0. Example:
        // 45 in [-180, 180] gives 225 / 360 = 0.625, clamped to [0, 1].
        if (max <= min) return 0;
        return Mth.m_14008_((double) (value - min) / (max - min), 0.0, 1.0);
    }

    public float getFloatValue() {
        // Inverse of toRatio: ratio 0.625 in [-180, 180] gives -180 + 0.625 * 360 = 45.
        return (float) (min + f_93577_ * (max - min));
    }

    public void setFloatValue(float floatValue) {
        suppressCallback = true;
        this.f_93577_ = toRatio(floatValue, min, max);
        this.m_5695_();
        suppressCallback = false;
    }

    @Override
    protected void m_5695_() {
        // format must accept a single float argument, for example "%.1f".
        m_93666_(Component.m_237113_(label + ": " + String.format(format, getFloatValue())));
    }

    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x0 = this.m_252754_();
        int y0 = this.m_252907_();
        int x1 = x0 + this.f_93618_;
        int y1 = y0 + this.f_93619_;
        boolean hovered = this.m_198029_();
        int accent = EditorTheme.axisColor(label);

        // Dark frame + face.
        graphics.m_280509_(x0, y0, x1, y1, EditorTheme.PANEL_BORDER);
        graphics.m_280509_(x0 + 1, y0 + 1, x1 - 1, y1 - 1, hovered ? EditorTheme.PANEL_BG_LIGHT : EditorTheme.BUTTON_BG);

        // Value fill (subtle stain of the axis color).
        int innerWidth = this.f_93618_ - 2;
        // Fill width in inner pixels: a width of 102 gives innerWidth 100, so ratio 0.625 gives
        // Math.round(62.5) = 63.
        int fillRight = (int) Math.round(this.f_93577_ * innerWidth);
        if (fillRight > 0) {
            graphics.m_280509_(x0 + 1, y0 + 1, x0 + 1 + fillRight, y1 - 1, EditorTheme.withAlpha(accent, 0x66));
        }

        // Drag handle: a 1px accent bar at the current value.
        int handleX = x0 + 1 + Mth.m_14045_(fillRight, 0, innerWidth - 1);
        graphics.m_280509_(handleX, y0 + 1, handleX + 1, y1 - 1, accent);

        Font font = Minecraft.m_91087_().f_91062_;
        // Centers the font line height in the widget, then shifts it down one pixel.
        int ty = y0 + (this.f_93619_ - font.f_92710_) / 2 + 1;
        // axis label (left) in the axis color, value (right) in the regular text color.
        graphics.m_280056_(font, label, x0 + 4, ty, this.f_93623_ ? accent : EditorTheme.TEXT_DIM, false);
        String valueStr = String.format(format, getFloatValue());
        graphics.m_280056_(font, valueStr, x1 - 4 - font.m_92895_(valueStr), ty, this.f_93623_ ? EditorTheme.TEXT : EditorTheme.TEXT_DIM, false);
    }

    @Override
    protected void m_5697_() {
        if (suppressCallback) return;
        // Runs for drag changes; skipped while suppressCallback is set.
        if (onApply != null) onApply.accept(getFloatValue());
    }

    @Override
    public void m_7691_(double mouseX, double mouseY) {
        // onCommit runs after the superclass handling, once per release.
        super.m_7691_(mouseX, mouseY);
        if (onCommit != null) onCommit.run();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only active, visible widgets under the cursor intercept the middle and right buttons;
        // any other button falls through to the superclass.
        if (this.f_93623_ && this.f_93624_ && this.m_5953_(mouseX, mouseY)) {
            if (button == 2) {
                // The negated value is clamped back into range, so in [0, 90] a value of 30
                // becomes 0 rather than -30.
                applyDirect(Mth.m_14036_(-getFloatValue(), min, max));
                return true;
            } else if (button == 1) {
                openExpressionInput();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private void applyDirect(float floatValue) {
        // Unlike setFloatValue, this path fires both callbacks, so a negation or typed value
        // counts as a finished edit.
        this.f_93577_ = toRatio(Mth.m_14036_(floatValue, min, max), min, max);
        this.m_5695_();
        if (onApply != null) onApply.accept(getFloatValue());
        if (onCommit != null) onCommit.run();
    }

    private void openExpressionInput() {
        Minecraft minecraft = Minecraft.m_91087_();
        Screen parent = minecraft.f_91080_;
        Component prompt = Component.m_237113_(label + " = " + String.format(format, getFloatValue()) + "   (e.g. 90/2)");
        // The parent screen captured before the switch is restored whether or not the expression
        // evaluates; a null result leaves the value unchanged.
        minecraft.m_91152_(new InputScreen(prompt, raw -> {
            Double result = ExpressionEvaluator.eval(raw);
            if (result != null) {
                applyDirect((float) result.doubleValue());
            }
            minecraft.m_91152_(parent);
        }, parent));
    }
}
