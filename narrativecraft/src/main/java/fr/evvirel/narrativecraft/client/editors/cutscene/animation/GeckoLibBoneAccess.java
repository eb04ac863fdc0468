/*
 * Reaches GeckoLib model data only through reflection. An entity counts as GeckoLib-rendered when
 * its renderer's class chain directly declares an interface whose name ends in ".GeoRenderer".
 * Bone names come from walking renderer, then geo model, then model resource, then baked model,
 * then the top-level bones and their children depth-first. overrideBone takes the entity's merged
 * pose from ClientLimbPoseStore and writes it into a matching bone through nine setters. Reflected
 * methods are cached per class, and every failure ends as null, an empty list or no change, never
 * an exception to the caller.
 */
package fr.evvirel.narrativecraft.client.editors.cutscene.animation;

import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

/**
 * Reflective bridge to a GeckoLib model's baked bone tree.
 */
public final class GeckoLibBoneAccess {

    private GeckoLibBoneAccess() {}

    /**
     * A ConcurrentHashMap stores no mapping when computeIfAbsent yields null, so a class whose
     * lookup failed is looked up again on every call.
     */
    private static final Map<Class<?>, Method[]> BONE_SETTERS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> GET_NAME = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> GET_CHILDREN = new ConcurrentHashMap<>();

    /** Whether this entity is rendered by GeckoLib – only the renderer can tell. */
    public static boolean isGeckoEntity(Entity entity) {
        return rendererOf(entity) != null;
    }

    private static Object rendererOf(Entity entity) {
        if (entity == null) return null;
        try {
            EntityRenderer<?> renderer = Minecraft.m_91087_().m_91290_().m_114382_(entity);
            if (renderer == null) return null;
            // Any exception from the render dispatcher also counts as "not GeckoLib".
            return implementsGeoRenderer(renderer.getClass()) ? renderer : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean implementsGeoRenderer(Class<?> cls) {
        // Only interfaces each class declares directly are checked, not their superinterfaces.
        // Matching by name suffix lets the check work without referencing any GeckoLib type.
        for (; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Class<?> itf : cls.getInterfaces()) {
                if (itf.getName().endsWith(".GeoRenderer")) return true;
            }
        }
        return false;
    }

    /**
     * All bone names of the entity's GeckoLib model, walking child bones as well, so
     * nested bones are included. Empty when the model is not resolved yet.
     */
    public static List<String> boneNames(Entity entity) {
        List<String> out = new ArrayList<>();
        Object renderer = rendererOf(entity);
        if (renderer == null) return out;
        try {
            Object geoModel = invokeNoArg(renderer, "getGeoModel");
            if (geoModel == null) return out;
            // Tries getModelResource(entity) first and falls back to a no-argument
            // getModelResource.
            Object loc = invokeFirst(geoModel, "getModelResource", entity);
            Object baked = (loc == null) ? null : invoke(geoModel, "getBakedModel", loc);
            List<?> top = (baked == null) ? null : asBoneList(baked);
            if (top != null) collectNames(top, out, new LinkedHashSet<>());
        } catch (Throwable ignored) {
            // whatever was collected so far is returned
        }
        return out;
    }

    private static List<?> asBoneList(Object baked) {
        Object bones = invokeNoArg(baked, "topLevelBones");
        // Falls back to getBones when the baked model has no topLevelBones method.
        if (bones == null) bones = invokeNoArg(baked, "getBones");
        return (bones instanceof List<?> list) ? list : null;
    }

    private static void collectNames(List<?> bones, List<String> out, Set<String> seen) {
        // The 128 cap is checked only on entry to each call, so the list being walked still
        // finishes. With 127 names collected and 5 more top-level bones, the result holds 132.
        if (bones == null || out.size() >= 128) return;
        for (Object bone : bones) {
            if (bone == null) continue;
            String name = boneName(bone);
            // seen keeps each name once, at the position of its first depth-first visit.
            if (name != null && !name.isBlank() && seen.add(name)) out.add(name);
            List<?> children = childBones(bone);
            if (children != null) collectNames(children, out, seen);
        }
    }

    private static List<?> childBones(Object bone) {
        try {
            final Method method = GET_CHILDREN.computeIfAbsent(bone.getClass(), c -> findMethod(c, "getChildBones", 0));
            if (method == null) return null;
            Object result = method.invoke(bone);
            return (result instanceof List<?> list) ? list : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String boneName(Object bone) {
        try {
            final Method method = GET_NAME.computeIfAbsent(bone.getClass(), c -> findMethod(c, "getName", 0));
            // A getName that returns a non-String throws ClassCastException here, which is caught
            // and yields null.
            return (method == null) ? null : (String) method.invoke(bone);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Overrides a model bone with the pose stored for the rendered entity. The animatable is
     * the rendered entity; rotation, position and scale are set absolutely, never added.
     */
    public static void overrideBone(Object animatable, Object bone) {
        try {
            if (!(animatable instanceof Entity entity) || bone == null) return;
            // This cheap check skips the map merge in getPoses when no poses are stored at all.
            if (ClientLimbPoseStore.isEmpty()) return;
            Map<BoneType, BoneTransform> poses = ClientLimbPoseStore.getPoses(entity.m_19879_());
            if (poses == null || poses.isEmpty()) return;

            String name = boneName(bone);
            if (name == null) return;
            BoneTransform transform = null;
            // Held-item bone types are never applied to model bones. The first match in map
            // iteration order wins.
            for (var entry : poses.entrySet()) {
                BoneType key = entry.getKey();
                if (!key.isHeldItem() && name.equals(key.getKey())) {
                    transform = entry.getValue();
                    break;
                }
            }
            if (transform == null) return;

            // Null means at least one of the nine setters is missing, so the bone is left
            // untouched. If a setter throws partway, the ones already called stay applied.
            Method[] setters = boneSetters(bone.getClass());
            if (setters == null) return;
            // Stored rotations are in degrees and become radians here. Position and scale are
            // passed through unchanged.
            invokeF(setters[0], bone, (float) Math.toRadians(transform.getRotX()));
            invokeF(setters[1], bone, (float) Math.toRadians(transform.getRotY()));
            invokeF(setters[2], bone, (float) Math.toRadians(transform.getRotZ()));
            invokeF(setters[3], bone, transform.getPosX());
            invokeF(setters[4], bone, transform.getPosY());
            invokeF(setters[5], bone, transform.getPosZ());
            invokeF(setters[6], bone, transform.getScaleX());
            invokeF(setters[7], bone, transform.getScaleY());
            invokeF(setters[8], bone, transform.getScaleZ());
        } catch (Throwable ignored) {
            // GeckoLib keeps animating the bone untouched
        }
    }

    private static Method[] boneSetters(Class<?> boneClass) {
        // The array is cached only when all nine setters resolve. Otherwise nothing is stored and
        // the lookup repeats on the next call.
        return BONE_SETTERS.computeIfAbsent(boneClass, c -> {
            Method[] m = new Method[] {
                findMethod(c, "setRotX", 1), findMethod(c, "setRotY", 1), findMethod(c, "setRotZ", 1),
                findMethod(c, "setPosX", 1), findMethod(c, "setPosY", 1), findMethod(c, "setPosZ", 1),
                findMethod(c, "setScaleX", 1), findMethod(c, "setScaleY", 1), findMethod(c, "setScaleZ", 1)
            };
            for (Method method : m) {
                if (method == null) return null;
            }
            return m;
        });
    }

    private static void invokeF(Method m, Object target, float value) throws Exception {
        m.invoke(target, value);
    }

    private static Object invokeNoArg(Object o, String name) {
        try {
            Method m = findMethod(o.getClass(), name, 0);
            return (m == null) ? null : m.invoke(o);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object invoke(Object o, String name, Object arg) {
        try {
            Method m = findMethod(o.getClass(), name, 1);
            return (m == null) ? null : m.invoke(o, arg);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object invokeFirst(Object o, String name, Object arg) {
        Object r = invoke(o, name, arg);
        // A null from the one-argument call, whether from a missing method, an exception or a real
        // null result, triggers the no-argument attempt.
        return (r != null) ? r : invokeNoArg(o, name);
    }

    private static Method findMethod(Class<?> cls, String name, int paramCount) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            // getMethods already includes inherited public methods. The first method with a
            // matching name and parameter count is taken, without checking parameter types.
            for (Method m : c.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == paramCount) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * One custom {@link BoneType} per GeckoLib bone of the entity's model.
     * Empty when no bones are found.
     */
    public static List<BoneType> partsFor(Entity entity) {
        // Yields one custom bone type per name, in the order boneNames returns them.
        List<String> names = boneNames(entity);
        if (names.isEmpty()) return List.of();
        List<BoneType> parts = new ArrayList<>();
        for (String name : names) parts.add(BoneType.custom(name));
        return parts;
    }

}
