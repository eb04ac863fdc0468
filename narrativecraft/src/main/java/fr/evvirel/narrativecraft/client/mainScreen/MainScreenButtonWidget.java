package fr.evvirel.narrativecraft.client.mainScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/**
 * A menu button that can be drawn entirely from image assets and given a
 * per-button animation.
 *
 * <p>With no texture configured it renders like the vanilla button. With a
 * texture it draws the configured image (or the hover image while hovered)
 * stretched to the button, keeping vanilla's click handling and narration
 * while overriding only the rendering and the click sound.
 */
public class MainScreenButtonWidget extends Button {

    private final MainScreenConfig.ButtonStyle style;
    private final MainScreenConfig config;
    /**
     * Holds the hover state from the previous frame to detect the moment a hover starts.
     */
    private boolean wasHovered;

    public MainScreenButtonWidget(int x, int y, int width, int height, Component message,
                                  OnPress onPress, MainScreenConfig.ButtonStyle style,
                                  MainScreenConfig config) {
        super(x, y, width, height, message, onPress, f_252438_);
        this.style = style;
        this.config = config;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        boolean hovered = m_274382_();
        // The sound fires only on the not-hovered to hovered transition, so it plays once per
        // hover rather than every frame.
        if (hovered && !wasHovered) {
            // Play the hover sound once when the hover starts.
            MainScreenMusicPlayer.playSfx(config.hoverSound);
        }
        wasHovered = hovered;

        // Without a style the button does not animate, and speed and amplitude default to 1.
        MainScreenAnimations.Type anim = style != null
                ? MainScreenAnimations.parse(style.animation)
                : MainScreenAnimations.Type.NONE;
        float animSpeed = style != null ? style.animSpeed : 1.0F;
        float animAmp = style != null ? style.animAmplitude : 1.0F;

        // Rotate/scale/translate around the button's own center so tilting,
        // zooming, etc. look natural rather than pivoting from the top-left.
        MainScreenAnimations.push(graphics, anim,
                animSpeed, animAmp,
                this.m_252754_() + this.m_5711_() / 2.0F, this.m_252907_() + this.m_93694_() / 2.0F);
        // push() always pushes a pose, so the pop in finally keeps the pose stack balanced even if
        // drawing throws.
        try {
            renderContent(graphics, mouseX, mouseY, partialTick, hovered);
        } finally {
            graphics.m_280168_().m_85849_();
        }
    }

    private void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, boolean hovered) {
        String normal = style != null ? style.texture : "";
        String hover = style != null ? style.hoverTexture : "";
        boolean hasTexture = normal != null && !normal.isBlank();

        // hasTexture can only be true when style is non-null, because normal is "" otherwise. That
        // makes style.showLabel below non-null.
        if (hasTexture) {
            // Custom texture path: draw the texture stretched to the button's size.
            String tex = hovered && hover != null && !hover.isBlank() ? hover : normal;
            // When f_93623_ is false the texture is drawn at half opacity.
            float alpha = this.f_93623_ ? 1.0F : 0.5F;
            MainScreenAssets.draw(graphics, tex, this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), alpha);
            if (style.showLabel) {
                renderLabel(graphics);
            }
        } else {
            // No custom texture: the vanilla button rendering.
            super.m_87963_(graphics, mouseX, mouseY, partialTick);
            if (style != null && !style.showLabel) {
                // The vanilla path always draws its own label.
            }
        }
    }

    /** Draws the button label at the configured scale and color. */
    private void renderLabel(GuiGraphics graphics) {
        Font font = Minecraft.m_91087_().f_91062_;
        // A zero or negative labelScale falls back to 1.
        float scale = style != null && style.labelScale > 0 ? style.labelScale : 1.0F;
        int color = style != null ? style.textColor : 0xFFFFFFFF;
        Component message = this.m_6035_();
        int textWidth = (int) (font.m_92852_(message) * scale);
        int textHeight = (int) (9 * scale);
        // Sizes are scaled before centering. A 40-px label at scale 2 in a 200-px-wide button
        // gives tx = x + 60.
        float tx = this.m_252754_() + (this.m_5711_() - textWidth) / 2.0F;
        float ty = this.m_252907_() + (this.m_93694_() - textHeight) / 2.0F;

        graphics.m_280168_().m_85836_();
        // Translating before scaling pins the label's top-left at (tx, ty), so the scale grows the
        // text from that point and the text is drawn at 0,0.
        graphics.m_280168_().m_252880_(tx, ty, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280614_(font, message, 0, 0, color, true);
        graphics.m_280168_().m_85849_();
    }

    @Override
    public void m_7435_(SoundManager soundManager) {
        // A null or blank click sound keeps the vanilla sound.
        if (config != null && config.clickSound != null && !config.clickSound.isBlank()) {
            // Custom click sound replaces the vanilla one.
            MainScreenMusicPlayer.playSfx(config.clickSound);
        } else {
            super.m_7435_(soundManager);
        }
    }
}
