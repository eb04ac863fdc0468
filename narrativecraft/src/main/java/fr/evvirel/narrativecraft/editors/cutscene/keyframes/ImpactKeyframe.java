/*
 * A short camera impact that starts at the keyframe tick with a given effect type, intensity and
 * colour, then decays to nothing over durationTicks. sample returns the effect to draw for a tick,
 * or null outside that window. The constructor stores intensity and duration as given, while the
 * setters limit intensity to 0..1 and duration to at least 1.
 */
package fr.evvirel.narrativecraft.editors.cutscene.keyframes;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Keyframe;
import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.KeyframeMenu;
import fr.evvirel.narrativecraft.api.editors.cutscene.layers.CutsceneLayer;
import fr.evvirel.narrativecraft.client.editors.cutscene.menu.ImpactKeyframeMenu;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraEffect;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraEffectType;

import net.minecraft.util.Mth;

public class ImpactKeyframe extends Keyframe {

    public static final int DEFAULT_DURATION_TICKS = 5;

    private CameraEffectType preset;
    private float intensity;
    private int color;
    private int durationTicks;

    public ImpactKeyframe(CutsceneLayer layer, int tick, CameraEffectType preset) {
        // Defaults: full intensity, colour -1, 5 ticks.
        this(layer, tick, preset, 1F, -1, DEFAULT_DURATION_TICKS);
    }

    public ImpactKeyframe(CutsceneLayer layer, int tick, CameraEffectType preset, float intensity, int color, int durationTicks) {
        super(layer, tick);
        this.preset = preset;
        this.intensity = intensity;
        this.color = color;
        this.durationTicks = durationTicks;
    }

    @Override
    public KeyframeMenu<ImpactKeyframe> createMenu() {
        return new ImpactKeyframeMenu(this);
    }

    /** Effect to render on {@code currentTick}, or {@code null} if the impact is over. */
    public CameraEffect sample(float currentTick) {
        // Guards the division below, because the constructor does not clamp the duration.
        int duration = Math.max(1, durationTicks);
        float delta = currentTick - tick;
        // Both ends are inclusive: at delta equal to the duration the envelope is 0, so an effect
        // with intensity 0 is returned rather than null.
        if (delta < 0 || delta > duration) {
            return null;
        }
        float p = delta / (float) duration;
        // Example: duration 5, delta 2.5 gives p = 0.5 and envelope 0.5^1.4 ≈ 0.379, so full
        // intensity yields about 0.379.
        float envelope = (float) Math.pow(1F - Mth.m_14036_(p, 0F, 1F), 1.4);
        // Limited again, because intensity from the constructor may lie outside 0..1.
        return new CameraEffect(preset, Mth.m_14036_(intensity * envelope, 0F, 1F), color);
    }

    public CameraEffectType getPreset() {
        return preset;
    }

    public void setPreset(CameraEffectType preset) {
        this.preset = preset;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = Mth.m_14036_(intensity, 0F, 1F);
    }
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getDurationTicks() {
        return durationTicks;
    }

    public void setDurationTicks(int durationTicks) {
        this.durationTicks = Math.max(1, durationTicks);
    }

}
