/*
 * A fade keyframe that starts at its tick and runs for durationTicks, fading in or out through
 * black or white. alphaAt turns a tick into an opacity, and effectType selects the colour effect.
 */
package fr.evvirel.narrativecraft.editors.cutscene.keyframes;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Keyframe;
import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.KeyframeMenu;
import fr.evvirel.narrativecraft.api.editors.cutscene.layers.CutsceneLayer;
import fr.evvirel.narrativecraft.client.editors.cutscene.menu.FadeKeyframeMenu;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraEffectType;

import net.minecraft.util.Mth;

public class FadeKeyframe extends Keyframe {

    public static final int DEFAULT_DURATION_TICKS = 20;

    private boolean fadeOut;
    private boolean white;
    private int durationTicks;

    public FadeKeyframe(CutsceneLayer layer, int tick) {
        this(layer, tick, false, false, DEFAULT_DURATION_TICKS);
    }

    public FadeKeyframe(CutsceneLayer layer, int tick, boolean fadeOut, boolean white, int durationTicks) {
        super(layer, tick);
        this.fadeOut = fadeOut;
        this.white = white;
        // Durations below 1 become 1 here and in the setter.
        this.durationTicks = Math.max(1, durationTicks);
    }

    @Override
    public KeyframeMenu<FadeKeyframe> createMenu() {
        return new FadeKeyframeMenu(this);
    }

    /**
     * Example: tick 100, duration 20, fade in; at 110 p is 0.5 and alpha is 0.5; at 100 or earlier
     * alpha is 1; from 120 on it is 0. A fade out runs the other way, from 0 to 1.
     */
    public float alphaAt(float currentTick) {
        int duration = Math.max(1, durationTicks);
        // p is limited to 0..1, so ticks outside the window hold the start or end value.
        float p = Mth.m_14036_((currentTick - tick) / (float) duration, 0F, 1F);
        return fadeOut ? p : 1F - p;
    }

    public CameraEffectType effectType() {
        return white ? CameraEffectType.FADE_WHITE : CameraEffectType.FADE_BLACK;
    }

    public boolean isFadeOut() {
        return fadeOut;
    }

    public void setFadeOut(boolean fadeOut) {
        this.fadeOut = fadeOut;
    }

    public boolean isWhite() {
        return white;
    }

    public void setWhite(boolean white) {
        this.white = white;
    }

    public int getDurationTicks() {
        return durationTicks;
    }

    public void setDurationTicks(int durationTicks) {
        this.durationTicks = Math.max(1, durationTicks);
    }
}
