/*
 * Computes per-character offsets for animated dialog text. Each nested effect turns a character
 * index and an elapsed tick count into a Vec2 using sine and cosine curves. All effects share the
 * helper t, which converts ticks plus the partial tick into seconds, so motion stays smooth
 * between ticks. In each effect, scaling those seconds sets the speed, the multiple of charIndex
 * sets the phase gap between neighbouring characters, and the final factor sets the peak offset.
 */
package fr.evvirel.narrativecraft.dialog.effects;

import fr.evvirel.narrativecraft.api.dialog.ITextEffect;

import java.util.Map;

import net.minecraft.world.phys.Vec2;

/**
 * Additional built-in per-character text effects.
 */
public final class ExtraTextEffects {

    /**
     * Holds only nested effect classes and a static helper, so it is never instantiated.
     */
    private ExtraTextEffects() {}

    /**
     * Elapsed time in seconds at 20 ticks per second; for example, textTick 30 and partialTick 0.5
     * give 30.5 / 20 = 1.525.
     */
    private static double t(long textTick, float partialTick) {
        return (textTick + partialTick) / 20.0;
    }

    /** Per-character vertical bounce. */
    public static final class Bounce implements ITextEffect {
        @Override
        public Vec2 apply(int charIndex, long textTick, float partialTick, Map<String, String> parameters) {
            double t = t(textTick, partialTick) * 4.0;
            // The absolute sine keeps the offset within [-2, 0], so characters only move one way
            // from the baseline. For example, textTick 10 and charIndex 0 give t = 0.5 * 4 = 2.0,
            // so offsetY is about -1.82.
            float offsetY = -(float) Math.abs(Math.sin(t + charIndex * 0.3)) * 2.0F;
            return new Vec2(0F, offsetY);
        }
    }

    /** Per-character horizontal wobble. */
    public static final class Wobble implements ITextEffect {
        @Override
        public Vec2 apply(int charIndex, long textTick, float partialTick, Map<String, String> parameters) {
            double t = t(textTick, partialTick) * 3.0;
            // Each character lags its left neighbour by 0.5 radians, so the sway ripples along the
            // line with a peak of 1.5.
            float offsetX = (float) Math.sin(t + charIndex * 0.5) * 1.5F;
            return new Vec2(offsetX, 0F);
        }
    }

    /** Gentle global sway. */
    public static final class Swing implements ITextEffect {
        @Override
        public Vec2 apply(int charIndex, long textTick, float partialTick, Map<String, String> parameters) {
            double t = t(textTick, partialTick) * 2.0;
            // charIndex plays no part here, so every character gets the same offset and the whole
            // line sways together, reaching 2.0 once per cycle of about 3.14 seconds.
            float offsetX = (float) Math.sin(t) * 2.0F;
            return new Vec2(offsetX, 0F);
        }
    }

    /** Slow per-character vertical float. */
    public static final class Floaty implements ITextEffect {
        @Override
        public Vec2 apply(int charIndex, long textTick, float partialTick, Map<String, String> parameters) {
            double t = t(textTick, partialTick) * 1.5;
            // A phase step of 0.2 per character means one full wave spans about 31 characters (2π
            // / 0.2).
            float offsetY = (float) Math.sin(t + charIndex * 0.2) * 1.5F;
            return new Vec2(0F, offsetY);
        }
    }

    /** Rapid random-looking micro jitter. */
    public static final class Jitter implements ITextEffect {
        @Override
        public Vec2 apply(int charIndex, long textTick, float partialTick, Map<String, String> parameters) {
            double t = t(textTick, partialTick);
            // The two axes run at different rates (40 and 37 per second) with large per-character
            // phase steps, so neighbours move out of step and each point traces a tangled path
            // within ±0.8 rather than a circle.
            float dx = (float) Math.sin(t * 40.0 + charIndex * 13) * 0.8F;
            float dy = (float) Math.cos(t * 37.0 + charIndex * 7) * 0.8F;
            return new Vec2(dx, dy);
        }
    }

    /** Circular per-character path. */
    public static final class Circular implements ITextEffect {
        @Override
        public Vec2 apply(int charIndex, long textTick, float partialTick, Map<String, String> parameters) {
            // The angle advances 3 radians per second and shifts 0.4 per character; cos for x and
            // sin for y of the same angle keep every character on a circle of radius 1.2.
            double t = t(textTick, partialTick) * 3.0 + charIndex * 0.4;
            float radius = 1.2F;
            return new Vec2((float) Math.cos(t) * radius, (float) Math.sin(t) * radius);
        }
    }

    /** Low-frequency horizontal drift. */
    public static final class Drift implements ITextEffect {
        @Override
        public Vec2 apply(int charIndex, long textTick, float partialTick, Map<String, String> parameters) {
            double t = t(textTick, partialTick) * 0.8;
            // This is the slowest effect here, at about 7.9 seconds per cycle (2π / 0.8); the
            // small 0.1 phase step moves neighbouring characters almost together, with a peak of
            // 3.0.
            float offsetX = (float) Math.sin(t + charIndex * 0.1) * 3.0F;
            return new Vec2(offsetX, 0F);
        }
    }

    /** Tight tremor. */
    public static final class Tremor implements ITextEffect {
        @Override
        public Vec2 apply(int charIndex, long textTick, float partialTick, Map<String, String> parameters) {
            double t = t(textTick, partialTick);
            // Both axes use sine at 50 and 45 per second, shifted by charIndex and by 2 ×
            // charIndex, and stay within ±0.6.
            float dx = (float) Math.sin(t * 50.0 + charIndex) * 0.6F;
            float dy = (float) Math.sin(t * 45.0 + charIndex * 2) * 0.6F;
            return new Vec2(dx, dy);
        }
    }

    /** Slow nodding motion. */
    public static final class Nod implements ITextEffect {
        @Override
        public Vec2 apply(int charIndex, long textTick, float partialTick, Map<String, String> parameters) {
            double t = t(textTick, partialTick) * 2.5;
            // With no per-character phase, all characters rise and fall together within ±1.5.
            float offsetY = (float) Math.sin(t) * 1.5F;
            return new Vec2(0F, offsetY);
        }
    }

    /** Spiraling per-character motion. */
    public static final class Spiral implements ITextEffect {
        @Override
        public Vec2 apply(int charIndex, long textTick, float partialTick, Map<String, String> parameters) {
            double t = t(textTick, partialTick) * 4.0 + charIndex * 0.5;
            // The radius uses unscaled seconds, so it swings between 0.7 and 1.3 over about 6.3
            // seconds while the angle turns four times faster; the rotating angle combined with
            // the slowly changing radius produces the spiral.
            float radius = 1.0F + 0.3F * (float) Math.sin(t(textTick, partialTick));
            return new Vec2((float) Math.cos(t) * radius, (float) Math.sin(t) * radius);
        }
    }
}
