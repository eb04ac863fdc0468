package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/* Stand-in for PlayerAnimator's AnimationStack: the members the mod calls, in their plainest working form. */
public class AnimationStack implements IAnimation {
    private record Entry(int priority, IAnimation animation) {}

    private final List<Entry> layers = new ArrayList<>();

    /** Higher priorities apply later, over the lower ones. */
    public synchronized void addAnimLayer(int priority, IAnimation layer) {
        layers.add(new Entry(priority, layer));
        layers.sort(Comparator.comparingInt(Entry::priority));
    }

    /** Whether the layer was on the stack. */
    public synchronized boolean removeLayer(IAnimation layer) {
        return layers.removeIf(entry -> entry.animation() == layer);
    }

    @Override
    public synchronized boolean isActive() {
        for (Entry entry : layers) if (entry.animation().isActive()) return true;
        return false;
    }

    @Override
    public synchronized Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        for (Entry entry : layers) {
            if (entry.animation().isActive()) value0 = entry.animation().get3DTransform(modelName, type, tickDelta, value0);
        }
        return value0;
    }

    @Override
    public synchronized void setupAnim(float tickDelta) {
        for (Entry entry : layers) entry.animation().setupAnim(tickDelta);
    }
}
