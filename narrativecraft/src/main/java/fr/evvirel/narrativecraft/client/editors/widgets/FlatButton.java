package fr.evvirel.narrativecraft.client.editors.widgets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Flat, hand-drawn button using the {@link EditorTheme} palette instead of Minecraft's
 * vanilla textured button.
 *
 * Visual: 1px dark frame, slate face (lighter on hover), centered label.
 * When {@link #highlighted} the face is filled with the accent color (overridable via
 * {@link #accent}); otherwise a translucent accent underline marks hover. Built on
 * {@link Button}, reusing the vanilla press handling + narration, overriding only rendering.
 */
public class FlatButton extends Button {

    private boolean highlighted;
    /**
     * Null means EditorTheme.ACCENT is used, and calling accent(null) restores that default.
     */
    private Integer accentOverride;

    public FlatButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, f_252438_);
    }

    /** Paint with the accent color (e.g. an armed/selected action). */
    public FlatButton highlighted(boolean value) {
        this.highlighted = value;
        return this;
    }

    /** Override the accent used when {@link #highlighted} (defaults to {@link EditorTheme#ACCENT}). */
    public FlatButton accent(Integer color) {
        this.accentOverride = color;
        return this;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x0 = this.m_252754_();
        int y0 = this.m_252907_();
        int x1 = x0 + this.f_93618_;
        int y1 = y0 + this.f_93619_;
        boolean hovered = this.m_198029_();
        int accent = this.accentOverride != null ? this.accentOverride : EditorTheme.ACCENT;

        // f_93623_ being false takes priority over highlighted, which takes priority over hover. A
        // disabled button that is highlighted still draws BUTTON_DISABLED.
        int face;
        if (!this.f_93623_) {
            face = EditorTheme.BUTTON_DISABLED;
        } else if (this.highlighted) {
            face = accent;
        } else if (hovered) {
            face = EditorTheme.BUTTON_HOVER;
        } else {
            face = EditorTheme.BUTTON_BG;
        }

        // Dark frame + face.
        graphics.m_280509_(x0, y0, x1, y1, EditorTheme.PANEL_BORDER);
        graphics.m_280509_(x0 + 1, y0 + 1, x1 - 1, y1 - 1, face);
        // Accent underline on hover (active, not-armed buttons only).
        if (this.f_93623_ && !this.highlighted && hovered) {
            graphics.m_280509_(x0 + 1, y1 - 2, x1 - 1, y1 - 1, EditorTheme.withAlpha(accent, 0xAA));
        }

        Font font = Minecraft.m_91087_().f_91062_;
        // The text color follows the same priority as the face, so TEXT_ON_ACCENT only appears on
        // the accent fill.
        int textColor = !this.f_93623_ ? EditorTheme.TEXT_DIM
                : this.highlighted ? EditorTheme.TEXT_ON_ACCENT
                : EditorTheme.TEXT;
        // This uses the same vertical offset as BoneChannelSlider, so text lines up across both
        // widgets.
        int ty = y0 + (this.f_93619_ - font.f_92710_) / 2 + 1;
        // The label is centered on x0 + width / 2 rather than left-inset like the slider label.
        graphics.m_280653_(font, this.m_6035_(), x0 + this.f_93618_ / 2, ty, textColor);
    }
}
