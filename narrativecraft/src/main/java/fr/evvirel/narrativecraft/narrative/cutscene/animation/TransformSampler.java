package fr.evvirel.narrativecraft.narrative.cutscene.animation;

import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.EasingType;
import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Interpolation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Samples a stack of {@link BoneKeyframe}s at an arbitrary tick.
 *
 * Picks one of three interpolation paths based on the outgoing key's easing:
 *   - SMOOTH / HERMITE: Catmull-Rom using the four surrounding keyframes.
 *   - CONSTANT: hold the earlier key.
 *   - others: linear blend with the incoming key's easing curve applied to t.
 */
public final class TransformSampler {

    private TransformSampler() {}

    /**
     * @return the interpolated transform at {@code tick}, or {@code null} if
     *         {@code keyframes} is null or empty.
     */
    public static BoneTransform sample(List<BoneKeyframe> keyframes, float tick) {
        if (keyframes == null || keyframes.isEmpty()) return null;
        // Sorting a copy leaves the caller's list unchanged. The sort is stable, so keys that
        // share a tick keep their input order.
        List<BoneKeyframe> sorted = new ArrayList<>(keyframes);
        sorted.sort(Comparator.comparingInt(BoneKeyframe::getTick));
        if (sorted.size() == 1) return sorted.get(0).getTransform();
        if (tick <= sorted.get(0).getTick()) return sorted.get(0).getTransform();
        if (tick >= sorted.get(sorted.size() - 1).getTick()) return sorted.get(sorted.size() - 1).getTransform();

        // Locate surrounding pair, with the OUTGOING key being the closest preceding.
        int fromIdx = 0;
        // Picks the last key at or below tick, with the later one winning on duplicate ticks. So
        // the next key is always strictly later, and the divisor below is never zero.
        for (int i = 0; i < sorted.size() - 1; i++) {
            if (tick < sorted.get(i + 1).getTick()) {
                fromIdx = i;
                break;
            }
        }
        BoneKeyframe from = sorted.get(fromIdx);
        BoneKeyframe to   = sorted.get(fromIdx + 1);

        // rawT lies in [0, 1). Keys at 10 and 30 sampled at 15 give 0.25.
        double rawT = (double) (tick - from.getTick()) / (double) (to.getTick() - from.getTick());
        EasingType fromEasing = from.getEasing();
        if (fromEasing == EasingType.SMOOTH || fromEasing == EasingType.HERMITE) {
            // At either end of the list, the missing neighbour is replaced by the endpoint itself.
            BoneKeyframe p0 = fromIdx > 0 ? sorted.get(fromIdx - 1) : from;
            BoneKeyframe p3 = fromIdx + 2 < sorted.size() ? sorted.get(fromIdx + 2) : to;
            return BoneTransform.catmullRom(p0.getTransform(), from.getTransform(), to.getTransform(),
                    p3.getTransform(), rawT);
        }
        if (fromEasing == EasingType.CONSTANT) return from.getTransform();
        double easedT = Interpolation.applyEasing(to.getEasing(), rawT);
        return BoneTransform.lerp(from.getTransform(), to.getTransform(), easedT);
    }
}
