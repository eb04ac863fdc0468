package fr.evvirel.narrativecraft.api.editors.cutscene.keyframes;

/**
 * Blending helpers shared by the cutscene keyframe samplers: linear, Catmull-Rom and the easing
 * curves of {@link EasingType}, each taking t in [0, 1].
 */
public final class Interpolation {

    private Interpolation() {}

    public static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /** Uniform Catmull-Rom between p1 (t = 0) and p2 (t = 1), shaped by p0 and p3. */
    public static double catmullRom(double p0, double p1, double p2, double p3, double t) {
        double t2 = t * t;
        double t3 = t2 * t;
        return 0.5 * (2 * p1
                + (p2 - p0) * t
                + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t2
                + (3 * p1 - p0 - 3 * p2 + p3) * t3);
    }

    /** Maps a linear t onto the easing curve. CONSTANT holds the start (0) until the next key. */
    public static double applyEasing(EasingType easing, double t) {
        if (easing == null) return t;
        return switch (easing) {
            case LINEAR -> t;
            case CONSTANT -> 0;
            case EASE_IN -> t * t;
            case EASE_OUT -> 1 - (1 - t) * (1 - t);
            case EASE_IN_OUT -> t < 0.5 ? 2 * t * t : 1 - Math.pow(-2 * t + 2, 2) / 2;
            case SMOOTH -> t * t * (3 - 2 * t);
            case HERMITE -> t * t * t * (t * (t * 6 - 15) + 10);
            case BACK_OUT -> 1 + 2.70158 * Math.pow(t - 1, 3) + 1.70158 * Math.pow(t - 1, 2);
            case ELASTIC_OUT -> t <= 0 ? 0 : t >= 1 ? 1
                    : Math.pow(2, -10 * t) * Math.sin((t * 10 - 0.75) * (2 * Math.PI / 3)) + 1;
            case BOUNCE_OUT -> bounceOut(t);
        };
    }

    private static double bounceOut(double t) {
        double n = 7.5625;
        double d = 2.75;
        if (t < 1 / d) return n * t * t;
        if (t < 2 / d) return n * (t -= 1.5 / d) * t + 0.75;
        if (t < 2.5 / d) return n * (t -= 2.25 / d) * t + 0.9375;
        return n * (t -= 2.625 / d) * t + 0.984375;
    }
}
