package fr.evvirel.narrativecraft.compat.gun;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;

/**
 * Server-side hooks into TACZ. The TACZ classes are only reached after the AVAILABLE check, and
 * every Throwable is swallowed, so with TACZ absent each call is a no-op or returns false.
 *
 * <p>The gun-state word: bit 0 aiming, bit 1 crawling; a negative word holds no state.
 */
public final class GunBridge {

    public static final boolean AVAILABLE = detect();

    private GunBridge() {}

    private static boolean detect() {
        try {
            Class.forName("com.tacz.guns.api.entity.IGunOperator");
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isHoldingGun(Entity entity) {
        if (!AVAILABLE || !(entity instanceof LivingEntity living)) return false;
        try {
            return IGun.mainhandHoldGun(living);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** The state word of the gun the entity holds, or -1 when it holds none; crawling is its swimming pose. */
    public static int captureState(Entity entity) {
        if (!isHoldingGun(entity)) return -1;
        try {
            boolean aiming = IGunOperator.fromLivingEntity((LivingEntity) entity).getSynIsAiming();
            return (aiming ? 1 : 0) | (entity.m_20089_() == Pose.SWIMMING ? 2 : 0);
        } catch (Throwable ignored) {
            return -1;
        }
    }

    public static void applyState(Entity entity, int state) {
        if (!AVAILABLE || state < 0 || !(entity instanceof LivingEntity living)) return;
        try {
            IGunOperator operator = IGunOperator.fromLivingEntity(living);
            operator.aim((state & 1) != 0);
            operator.crawl((state & 2) != 0);
        } catch (Throwable ignored) {
        }
    }

    /** Fires the held gun with the recorded aim. */
    public static void shoot(Entity entity, float pitch, float yaw) {
        if (!AVAILABLE || !(entity instanceof LivingEntity living)) return;
        try {
            IGunOperator.fromLivingEntity(living).shoot(() -> pitch, () -> yaw);
        } catch (Throwable ignored) {
        }
    }

    public static void melee(Entity entity) {
        if (!AVAILABLE || !(entity instanceof LivingEntity living)) return;
        try {
            IGunOperator.fromLivingEntity(living).melee();
        } catch (Throwable ignored) {
        }
    }
}
