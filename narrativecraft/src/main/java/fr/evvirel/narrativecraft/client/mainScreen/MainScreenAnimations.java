package fr.evvirel.narrativecraft.client.mainScreen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Distinct, parametrized motion styles for the editable main menu.
 *
 * <p>Each animation is a gentle decorative loop. Movement is a bounded
 * sine/cosine so it never drifts far from the object's resting position,
 * except {@link Type#SHAKE} which is intentionally high-frequency.
 *
 * <p>The core idea: {@link #push(GuiGraphics, Type, float, float, float, float)}
 * pushes a pose and applies a transform (translate/rotate/scale) around the
 * object's center; the caller pops the pose after drawing. This lets the same
 * draw routines serve both the static and the animated path.
 */
public final class MainScreenAnimations {

    public enum Type {
        NONE,
        /** Slow left/right sway (horizontal translation). */
        SWAY,
        /** Up/down bob (vertical translation). */
        BOB,
        /** Subtle scale pulse. */
        PULSE,
        /** Smooth vertical float (slower than BOB, bigger amplitude). */
        FLOAT,
        /** Tiny rotation wobble. */
        WOBBLE,
        /** Gentle camera-shake feel (small high-frequency jitter). */
        SHAKE,
        /** Slow rotation tilt (left/right). */
        TILT,
        /** Gentle zoom pulse (subtle scale in/out). */
        ZOOM_PULSE,
        /** Slow horizontal slide in/out. */
        SLIDE,
        /** Gentle breathing — slow scale that only grows above the resting size. */
        BREATHE,
    }

    private MainScreenAnimations() {}

    /** Parses a stored animation name, returning {@link Type#NONE} on any mismatch. */
    public static Type parse(String name) {
        if (name == null) return Type.NONE;
        try {
            return Type.valueOf(name);
        } catch (IllegalArgumentException ignored) {
            return Type.NONE;
        }
    }

    /** Seconds elapsed, used as the animation clock. */
    public static float time() {
        return Util.m_137550_() / 1000.0F;
    }

    /**
     * Pushes a pose and applies the transform for the given animation around the
     * object's center (cx, cy). The pose is pushed even for {@link Type#NONE},
     * so the caller must always pop it afterwards.
     *
     * <p>Each animation type uses deliberately different motion math so they
     * feel distinct even at the same speed/amplitude.
     *
     * @param graphics render target
     * @param type     animation style
     * @param speed    animation speed multiplier (1.0 = normal)
     * @param amplitude motion amplitude multiplier (1.0 = default)
     * @param cx       object center X
     * @param cy       object center Y
     */
    public static void push(GuiGraphics graphics, Type type, float speed, float amplitude, float cx, float cy) {
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // The pose is pushed before the early return, so every call, even for NONE or null, needs
        // exactly one pop by the caller.
        if (type == null || type == Type.NONE) {
            return;
        }

        // Speed is floored at 0.05, so zero or negative speed slows the motion but never freezes
        // or reverses it. For example, speed 0 runs at time() * 0.05.
        float t = time() * Math.max(0.05F, speed);
        // A negative amplitude is treated as 0, which means no visible movement.
        float amp = Math.max(0.0F, amplitude);

        // Offset accumulators so multiple transforms can combine cleanly.
        double dx = 0, dy = 0;
        float scale = 1.0F;
        float rot = 0.0F;

        switch (type) {
            case SWAY -> {
                // At speed 1 and amplitude 1 this swings ±4 px, with a period of 2π/1.5 ≈ 4.2 s.
                dx = 4.0 * Math.sin(t * 1.5F) * (1.0 * amp);
            }
            case BOB -> {
                dy = 3.0 * Math.sin(t * 2.0F) * (1.0 * amp);
            }
            case PULSE -> {
                scale = 1.0F + 0.05F * (float) Math.sin(t * 3.0F) * amp;
            }
            case FLOAT -> {
                dy = 5.0 * Math.sin(t * 1.0F) * (1.0 * amp);
            }
            case WOBBLE -> {
                rot = 3.0F * (float) Math.sin(t * 2.0F) * amp;
            }
            case SHAKE -> {
                // X and Y use different frequencies (30 vs 27), so the jitter traces a shifting
                // loop instead of a straight diagonal line.
                dx = 1.5 * Math.sin(t * 30.0F) * (1.0 * amp);
                dy = 1.5 * Math.cos(t * 27.0F) * (1.0 * amp);
            }
            case TILT -> {
                rot = 6.0F * (float) Math.sin(t * 1.2F) * amp;
            }
            case ZOOM_PULSE -> {
                scale = 1.0F + 0.10F * (float) Math.sin(t * 1.5F) * amp;
            }
            case SLIDE -> {
                dx = 8.0 * Math.sin(t * 0.8F) * (1.0 * amp);
            }
            case BREATHE -> {
                // The sine is remapped from [-1, 1] to [0, 1], so at amplitude 1 the scale runs
                // from 1.0 to 1.06 and never shrinks below resting size.
                scale = 1.0F + 0.06F * ((float) Math.sin(t * 1.2F) * 0.5F + 0.5F) * amp;
            }
            default -> { /* no-op */ }
        }

        // Translate to the object's center, rotate/scale, then translate back —
        // so rotation and scale always happen around the element's center.
        pose.m_85837_(cx + dx, cy + dy, 0);
        if (rot != 0.0F) {
            pose.m_252781_(Axis.f_252403_.m_252977_(rot));
        }
        if (scale != 1.0F) {
            pose.m_85841_(scale, scale, 1.0F);
        }
        // This undoes the first translate's center offset, leaving a net shift of (dx, dy) with
        // rotation and scale pivoting on (cx, cy). With scale 1.1 and cx 100, x=100 stays put and
        // x=110 lands at 111.
        pose.m_252880_(-cx, -cy, 0);
    }

}
