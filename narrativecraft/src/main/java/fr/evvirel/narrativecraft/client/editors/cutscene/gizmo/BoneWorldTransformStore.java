/*
 * Static cache of each entity bone's last captured world transform, keyed by entity id and bone.
 * put replaces any earlier entry for that pair, get returns null when nothing is stored, and clear
 * empties the whole cache.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.gizmo;

import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneType;

import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix4f;

public final class BoneWorldTransformStore {

    public record Transform(double[] origin, double[][] basis, Matrix4f matrix) {}

    private record Key(int entityId, BoneType bone) {}

    private static final Map<Key, Transform> TRANSFORMS = new HashMap<>();

    private BoneWorldTransformStore() {}

    public static void put(int entityId, BoneType bone, double[] origin, double[][] basis, Matrix4f matrix) {
        TRANSFORMS.put(new Key(entityId, bone), new Transform(origin, basis, matrix));
    }

    public static Transform get(int entityId, BoneType bone) {
        return TRANSFORMS.get(new Key(entityId, bone));
    }

    public static void clear() {
        TRANSFORMS.clear();
    }
}
