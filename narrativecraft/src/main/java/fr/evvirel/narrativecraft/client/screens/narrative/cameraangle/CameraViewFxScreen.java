/*
 * Edits the animation and effect list of one camera view by changing the view's own objects in
 * place. Each click that changes the layout calls rebuild, which clears the widgets and runs
 * m_7856_ again. The animation button steps through the animation types and back to none. Sliders
 * write values through callbacks without a rebuild, and the page number survives rebuilds and is
 * clamped on every layout. Preview hands the view to the editor's preview mode and closes the
 * screen.
 */
package fr.evvirel.narrativecraft.client.screens.narrative.cameraangle;

import fr.evvirel.narrativecraft.client.editors.cameraangle.ClientCameraAngleMakerEditorMaker;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAnimation;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAnimationType;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraEffect;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraEffectType;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraView;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Edits a camera view's {@link CameraAnimation} (single, cycled) and its {@link CameraEffect}s (at most
 * one per type). Every effect type is listed, paginated, with its on/off state and intensity.
 */
public class CameraViewFxScreen extends Screen {

    private static final int ROW_H = 22;
    private static final int[] COLOR_PALETTE = {
        0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF, 0xFFFFFFFF, 0xFFFF8000
    };

    private final ClientCameraAngleMakerEditorMaker editor;
    private final CameraView cameraView;
    private final Screen lastScreen;
    /**
     * Page numbers start at 1. totalPages is worked out again on every layout and read by the
     * scroll handler.
     */
    private int effectsPage = 1;
    private int totalPages = 1;

    public CameraViewFxScreen(ClientCameraAngleMakerEditorMaker editor, CameraView cameraView, Screen lastScreen) {
        super(Translation.message("screen.camera_fx.title", cameraView.getName()));
        this.editor = editor;
        this.cameraView = cameraView;
        this.lastScreen = lastScreen;
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        int colW = 200;
        int x = cx - colW / 2;
        int y = 34;

        // The speed, amplitude and loop rows appear only when an animation is set, which moves the
        // effect list lower.
        CameraAnimation anim = cameraView.getAnimation();
        Component animLabel = Translation.message("screen.camera_fx.animation",
            anim == null ? Translation.message("screen.camera_fx.none") : pretty(anim.getType().name()));
        this.m_142416_(Button.m_253074_(animLabel, b -> cycleAnimation(1))
            .m_252987_(x, y, colW, 20).m_253136_());
        y += 24;

        if (anim != null) {
            // Speed and amplitude both run from 0.1 to 3.0, and the slider value is narrowed to
            // float as it is written into the animation.
            this.m_142416_(new FxSlider(x, y, colW, 20,
                Translation.message("screen.camera_fx.speed").getString(), 0.1, 3.0, anim.getSpeed(),
                v -> anim.setSpeed((float) v)));
            y += 24;
            this.m_142416_(new FxSlider(x, y, colW, 20,
                Translation.message("screen.camera_fx.amplitude").getString(), 0.1, 3.0, anim.getAmplitude(),
                v -> anim.setAmplitude((float) v)));
            y += 24;
            Component loopLabel = Translation.message("screen.camera_fx.loop",
                Translation.message(anim.isLoop() ? "screen.camera_fx.on" : "screen.camera_fx.off"));
            this.m_142416_(Button.m_253074_(loopLabel, b -> {
                anim.setLoop(!anim.isLoop());
                rebuild();
            }).m_252987_(x, y, colW, 20).m_253136_());
            y += 24;
        }

        y += 6;
        StringWidget header = new StringWidget(Translation.message("screen.camera_fx.effects"), this.f_96547_);
        header.m_264152_(cx - 100, y);
        this.m_142416_(header);
        int effectsTop = y + 14;
        int bottomButtonsY = this.f_96544_ - 28;
        int paginationH = 20;
        int effectsBottom = bottomButtonsY - paginationH - 4;
        // Rows per page come from the space left between the header and the pagination bar. With
        // no animation on a 240-pixel-tall screen: effectsTop 78, effectsBottom 212 - 20 - 4 =
        // 188, so (188 - 78) / 22 = 5 rows. At least one row is always allowed.
        int perPage = Math.max(1, (effectsBottom - effectsTop) / ROW_H);
        CameraEffectType[] all = CameraEffectType.values();
        totalPages = Math.max(1, (int) Math.ceil((double) all.length / perPage));
        // Clamped again because a smaller window can leave fewer pages than the page that was
        // stored.
        effectsPage = Math.max(1, Math.min(effectsPage, totalPages));
        // With 5 rows per page, page 2 shows types 5 to 9, and end is capped at the number of
        // types on the last page.
        int start = (effectsPage - 1) * perPage;
        int end = Math.min(start + perPage, all.length);
        int rowY = effectsTop;
        int rowX = cx - 175;
        for (int i = start; i < end; i++) {
            addEffectRow(rowX, rowY, all[i]);
            rowY += ROW_H;
        }
        int pageY = bottomButtonsY - paginationH;
        // Pagination controls appear only with more than one page, and each arrow is left out when
        // it would go past the first or last page.
        if (totalPages > 1) {
            if (effectsPage > 1) {
                this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
                    effectsPage--;
                    rebuild();
                }).m_252987_(cx - 46, pageY, 20, 18).m_253136_());
            }
            StringWidget pageWidget = new StringWidget(Component.m_237113_(effectsPage + "/" + totalPages), this.f_96547_);
            pageWidget.m_264152_(cx - 12, pageY + 5);
            this.m_142416_(pageWidget);
            if (effectsPage < totalPages) {
                this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
                    effectsPage++;
                    rebuild();
                }).m_252987_(cx + 26, pageY, 20, 18).m_253136_());
            }
        }
        this.m_142416_(Button.m_253074_(Translation.message("screen.camera_fx.preview"), b -> {
            // The editor gets the view before the screen is left with null, which leaves no screen
            // open while previewing.
            editor.enterPreview(cameraView);
            this.f_96541_.m_91152_(null);
        }).m_252987_(cx - 125, bottomButtonsY, 120, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> this.m_7379_())
            .m_252987_(cx + 5, bottomButtonsY, 120, 20).m_253136_());
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (totalPages <= 1) return super.m_6050_(mouseX, mouseY, delta);
        // A positive scroll delta goes back one page and a negative one goes forward; the result
        // is clamped. The event is handled here only when there is more than one page.
        int next = effectsPage - (int) Math.signum(delta);
        effectsPage = Math.max(1, Math.min(next, totalPages));
        rebuild();
        return true;
    }

    private void addEffectRow(int x, int y, CameraEffectType type) {
        // Whether an effect of this type exists in the view's list is the on/off state. There is
        // no separate enabled flag.
        CameraEffect effect = findEffect(type);
        boolean on = effect != null;

        Button toggle = Button.m_253074_(Component.m_237113_(on ? "[x]" : "[ ]"), b -> toggleEffect(type))
            .m_252987_(x, y, 24, 20).m_253136_();
        this.m_142416_(toggle);

        StringWidget name = new StringWidget(pretty(type.name()), this.f_96547_);
        name.m_264152_(x + 30, y + 6);
        this.m_142416_(name);

        // Intensity, from 0 to 1, can be edited only while the effect exists. The colour button
        // appears only for types that use colour.
        if (on) {
            this.m_142416_(new FxSlider(x + 150, y, 140, 20,
                Translation.message("screen.camera_fx.intensity").getString(), 0.0, 1.0, effect.getIntensity(),
                v -> effect.setIntensity((float) v)));
            if (type.usesColor()) {
                Button colorBtn = Button.m_253074_(Component.m_237113_("Col"), b -> cycleColor(effect))
                    .m_252987_(x + 296, y, 28, 20).m_253136_();
                this.m_142416_(colorBtn);
            }
        }
    }

    private CameraEffect findEffect(CameraEffectType type) {
        // Returns the first match. toggleEffect adds a new effect only when none is found, which
        // keeps the list at one effect per type.
        for (CameraEffect effect : cameraView.getEffects()) {
            if (effect.getType() == type) return effect;
        }
        return null;
    }

    private void toggleEffect(CameraEffectType type) {
        CameraEffect existing = findEffect(type);
        if (existing != null) {
            // Switching an effect off removes the object, so its intensity and colour are lost if
            // it is switched on again.
            cameraView.getEffects().remove(existing);
        } else {
            cameraView.getEffects().add(new CameraEffect(type));
        }
        rebuild();
    }

    private void cycleColor(CameraEffect effect) {
        int current = effect.getColor();
        // A colour that is not in the palette keeps index -1, so the next step picks the first
        // palette entry.
        int index = -1;
        for (int i = 0; i < COLOR_PALETTE.length; i++) {
            if (COLOR_PALETTE[i] == current) {
                index = i;
                break;
            }
        }
        // Moves to the next palette entry and wraps around: from the last of the 8 entries, (7 +
        // 1) % 8 = 0.
        effect.setColor(COLOR_PALETTE[(index + 1) % COLOR_PALETTE.length]);
        rebuild();
    }

    private void cycleAnimation(int direction) {
        CameraAnimationType[] types = CameraAnimationType.values();
        CameraAnimation current = cameraView.getAnimation();
        // -1 stands for no animation. With direction 1 the order is none, first type, and so on to
        // the last type, then back to none.
        int index = current == null ? -1 : current.getType().ordinal();
        index += direction;
        if (index >= types.length) index = -1;
        // This branch is reached only with a negative direction; m_7856_ only ever passes 1.
        if (index < -1) index = types.length - 1;
        if (index == -1) {
            cameraView.setAnimation(null);
        } else {
            // A new CameraAnimation is built each time, so speed, amplitude and loop settings from
            // the previous type are not kept.
            cameraView.setAnimation(new CameraAnimation(types[index]));
        }
        rebuild();
    }

    private static Component pretty(String enumName) {
        // Turns an enum name into title case: "DOLLY_ZOOM" becomes "Dolly Zoom". Empty pieces from
        // repeated underscores are skipped.
        String[] parts = enumName.toLowerCase().split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return Component.m_237113_(sb.toString());
    }

    private void rebuild() {
        this.m_169413_();
        this.m_7856_();
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        // The title is drawn after the widgets, centred 18 pixels from the top.
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 18, 0xFFFFFF);
    }

    @Override
    public void m_7379_() {
        // Returns to the screen that opened this one; the edits were already applied directly to
        // the view.
        this.f_96541_.m_91152_(lastScreen);
    }

    /**
     * Maps the slider's 0..1 position to the range min..max. The range is shown in the label, and
     * the mapped value is passed to a callback.
     */
    private static final class FxSlider extends AbstractSliderButton {
        private final String label;
        private final double min;
        private final double max;
        private final DoubleConsumer onChange;

        FxSlider(int x, int y, int w, int h, String label, double min, double max, double current,
                 DoubleConsumer onChange) {
            // The starting value is put into 0..1: a speed of 1.0 in the range 0.1–3.0 gives 0.9 /
            // 2.9 ≈ 0.31.
            super(x, y, w, h, Component.m_237119_(), (current - min) / (max - min));
            this.label = label;
            this.min = min;
            this.max = max;
            this.onChange = onChange;
            // The superclass was given an empty message, so the label text is set here at once.
            this.m_5695_();
        }

        private double mapped() {
            // Reverses the constructor's mapping: position 0.31 in 0.1–3.0 gives back about 1.0.
            return min + this.f_93577_ * (max - min);
        }

        @Override
        protected void m_5695_() {
            // Shows the mapped value to two decimals, for example "Speed: 1.00".
            this.m_93666_(Component.m_237113_(label + ": " + String.format("%.2f", this.mapped())));
        }

        @Override
        protected void m_5697_() {
            // Sends the mapped value, not the 0..1 position, to the callback each time the slider
            // changes.
            onChange.accept(this.mapped());
        }
    }
}
