package traben.entity_model_features;

import traben.entity_model_features.utils.EMFEntity;

import java.util.HashSet;
import java.util.Set;

/* Stand-in for Entity Model Features's EMFAnimationApi: the members the mod calls, in their plainest working form. */
public final class EMFAnimationApi {
    private static final Set<EMFEntity> LOCKED = new HashSet<>();

    private EMFAnimationApi() {
    }

    public static EMFEntity emfEntityOf(Object entity) {
        return entity instanceof EMFEntity e ? e : null;
    }

    public static void lockEntityToVanillaModel(EMFEntity entity) {
        LOCKED.add(entity);
    }

    public static void unlockEntityToVanillaModel(EMFEntity entity) {
        LOCKED.remove(entity);
    }

    public static boolean isLocked(EMFEntity entity) {
        return LOCKED.contains(entity);
    }
}
