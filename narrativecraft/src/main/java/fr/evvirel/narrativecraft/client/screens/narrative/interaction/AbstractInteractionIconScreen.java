/*
 * Gives icon-editing screens a shared row made of a button that opens InteractionIconPickerScreen
 * on the same InteractionIcon and a square preview of that icon drawn beside it. It also provides
 * label builders that the picker reuses for its distance and scale sliders and its toggle buttons.
 * A subclass calls addIconControls from its layout code and uses the returned y to place its next
 * field. Changes made in the picker reach the subclass through the onChanged callback it passes
 * in.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.interaction;

import fr.evvirel.narrativecraft.client.editors.interaction.ClientInteractionIcons;
import fr.evvirel.narrativecraft.narrative.interaction.InteractionIcon;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base for screens that edit an {@link InteractionIcon}: adds a button opening the icon picker and a
 * preview of the current icon, and provides the shared labels for the icon settings.
 */
public abstract class AbstractInteractionIconScreen extends Screen {

    protected static final int FIELD_WIDTH = 200;
    protected static final int FIELD_HEIGHT = 20;
    protected static final int GAP = 6;

    protected AbstractInteractionIconScreen(Component title) {
        super(title);
    }

    /**
     * The button is FIELD_WIDTH - FIELD_HEIGHT - 4 = 176 px wide, followed by a 4 px gap and the
     * 20x20 preview, so the row spans exactly FIELD_WIDTH. The button label is computed when the
     * widget is built and does not follow later changes to the icon. Returns y + 26, the top of
     * the next row.
     */
    protected int addIconControls(int x, int y, InteractionIcon icon, Runnable onChanged) {
        String label = icon.isPresent() ? icon.name() : Translation.message("screen.interaction.icon.none").getString();
        this.addRenderableWidget(Button.builder(Translation.message("screen.interaction.icon.button", label), button ->
                        this.minecraft.setScreen(new InteractionIconPickerScreen(this, icon, onChanged))
                ).bounds(x, y, FIELD_WIDTH - FIELD_HEIGHT - 4, FIELD_HEIGHT)
                .build());
        this.addRenderableWidget(new IconPreview(x + FIELD_WIDTH - FIELD_HEIGHT, y, FIELD_HEIGHT, FIELD_HEIGHT, icon));
        return y + FIELD_HEIGHT + GAP;
    }

    static Component distanceLabel(InteractionIcon icon) {
        // "%.0f" rounds to a whole number, so 12.6 shows as "13", and Locale.ENGLISH fixes the
        // number format whatever the user's locale.
        return Translation.message("screen.interaction.icon.distance", String.format(Locale.ENGLISH, "%.0f", icon.getMaxDistance()));
    }

    static Component scaleLabel(InteractionIcon icon) {
        // One decimal, so a scale of 0.96 shows as "1.0".
        return Translation.message("screen.interaction.icon.scale", String.format(Locale.ENGLISH, "%.1f", icon.getScale()));
    }

    static Component toggleLabel(String key, boolean on) {
        // Builds a fixed literal such as "<label>: <yes>" from two translated strings, so a
        // toggle's label must be rebuilt to reflect a new state.
        return Component.literal(Translation.message(key).getString() + ": " + Translation.message(on ? "yes" : "no").getString());
    }

    /** Renders the icon next to the picker button, so the choice is visible without opening the picker. */
    static class IconPreview extends AbstractWidget {

        private final InteractionIcon icon;

        IconPreview(int x, int y, int width, int height, InteractionIcon icon) {
            super(x, y, width, height, Component.empty());
            this.icon = icon;
            // Inactive, so clicks on the preview are not consumed and it acts only as a picture.
            this.active = false;
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            // Fills a dark square, then draws the resolved texture inset 2 px on each side.
            // Because the texture size passed equals the drawn size, the whole image is scaled
            // into the inner square (16x16 for a 20 px preview).
            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0xFF2A2E37);
            graphics.blit(
                    ClientInteractionIcons.resolve(icon),
                    this.getX() + 2, this.getY() + 2,
                    0, 0, this.width - 4, this.height - 4,
                    this.width - 4, this.height - 4);
        }

        /**
         * Left empty, so the preview adds nothing to narration.
         */
        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        }
    }
}
