package fr.evvirel.narrativecraft.narrative.cutscene.animation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A limb animation: a named sampler producing a partial pose (only the bones it animates). The phase is expressed
 * in this animation's own normalized cycle (0..1), wrapped. Immutable.
 */
public final class LimbAnimation {

    public enum Category {
        WALK, RUN, JUMP, ATTACK, SIT, FLY, SWIM, CROUCH, GROUND, CRAWL, DRAG, IDLE, CUSTOM
    }

    public interface PoseSampler {
        /** Bone transforms for a given normalized phase in [0,1). */
        Map<BoneType, BoneTransform> sample(float phase);
    }

    private final String id;
    private final String name;
    private final Category category;
    /** True for a periodic cycle that should repeat; false for a one-shot. */
    private final boolean loop;
    private final boolean locomotion;
    /** Nominal cycle length in ticks; non-positive values fall back to 20. */
    private final float cycleTicks;
    private final PoseSampler sampler;
    private final boolean custom;

    public LimbAnimation(String id, String name, Category category, boolean loop, boolean locomotion, float cycleTicks, PoseSampler sampler, boolean custom) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.loop = loop;
        this.locomotion = locomotion;
        this.cycleTicks = cycleTicks <= 0 ? 20f : cycleTicks;
        this.sampler = sampler;
        this.custom = custom;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isLocomotion() {
        return locomotion;
    }

    public float getCycleTicks() {
        return cycleTicks;
    }

    public boolean isCustom() {
        return custom;
    }

    /** Samples this animation's pose at a normalized phase (wrapped 0..1) with an amplitude multiplier applied to rotation and position; scale is kept. 1 = nominal. */
    public Map<BoneType, BoneTransform> sample(float phase, float amplitude) {
        // Wraps any phase into [0,1), negatives included: 1.25 gives 0.25 and -0.25 gives 0.75.
        float p = phase - (float) Math.floor(phase);
        Map<BoneType, BoneTransform> pose = sampler.sample(p);
        // At amplitude 1, or when the sampler returns null, the sampler's own map is returned
        // without copying.
        if (amplitude == 1f || pose == null) {
            return pose;
        }
        // Builds a new map in the sampler's bone order. Scale is left unscaled, so amplitude 0
        // zeroes rotation and position but keeps limb size.
        Map<BoneType, BoneTransform> scaled = new LinkedHashMap<>();
        for (Map.Entry<BoneType, BoneTransform> e : pose.entrySet()) {
            BoneTransform t = e.getValue();
            scaled.put(e.getKey(), new BoneTransform(
                    t.getRotX() * amplitude, t.getRotY() * amplitude, t.getRotZ() * amplitude,
                    t.getPosX() * amplitude, t.getPosY() * amplitude, t.getPosZ() * amplitude,
                    t.getScaleX(), t.getScaleY(), t.getScaleZ()));
        }
        return scaled;
    }

    /** Builds a keyframed sampler from normalized frames (each a full pose of the keyed bones) with smoothstep interpolation. */
    public static PoseSampler keyframed(List<Frame> frames) {
        // Sorts a copy, so the caller's list keeps its order. sampleFrames relies on ascending
        // phase.
        List<Frame> sorted = new ArrayList<>(frames);
        sorted.sort(Comparator.comparingDouble(f -> f.phase));
        return phase -> sampleFrames(sorted, phase);
    }

    public record Frame(float phase, Map<BoneType, BoneTransform> pose) {
    }

    private static Map<BoneType, BoneTransform> sampleFrames(List<Frame> frames, float phase) {
        if (frames.isEmpty()) return new LinkedHashMap<>();
        // A single frame is a static pose, returned for every phase.
        if (frames.size() == 1) return frames.get(0).pose();
        // If no adjacent pair brackets the phase (before the first frame or after the last), the
        // first and last frames are used.
        Frame left = frames.get(0);
        Frame right = frames.get(frames.size() - 1);
        for (int i = 0; i < frames.size() - 1; i++) {
            // Both ends are inclusive and the first match wins, so a phase equal to a shared key
            // uses the earlier pair.
            if (frames.get(i).phase() <= phase && phase <= frames.get(i + 1).phase()) {
                left = frames.get(i);
                right = frames.get(i + 1);
                break;
            }
        }
        float span = right.phase() - left.phase();
        // Frames with equal phase give a zero span. u = 0 avoids the division and takes the left
        // pose.
        float u = span <= 0 ? 0 : Math.max(0f, Math.min(1f, (phase - left.phase()) / span));
        // For example, u = 0.5 gives 0.5, and u = 0.25 gives 0.25 * 0.25 * 2.5 = 0.15625.
        float e = u * u * (3f - 2f * u); // smoothstep easing
        Map<BoneType, BoneTransform> out = new LinkedHashMap<>();
        // Uses the union of both frames' bones. A bone keyed on only one side blends to or from
        // IDENTITY.
        Set<BoneType> bones = new LinkedHashSet<>(left.pose().keySet());
        bones.addAll(right.pose().keySet());
        for (BoneType bone : bones) {
            BoneTransform a = left.pose().getOrDefault(bone, BoneTransform.IDENTITY);
            BoneTransform b = right.pose().getOrDefault(bone, BoneTransform.IDENTITY);
            out.put(bone, BoneTransform.lerp(a, b, e));
        }
        return out;
    }
}
