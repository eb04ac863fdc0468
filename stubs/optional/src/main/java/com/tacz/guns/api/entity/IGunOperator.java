package com.tacz.guns.api.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;

/* Stand-in for TaCZ's IGunOperator: the members the mod calls, in their plainest working form. */
public interface IGunOperator {

    static IGunOperator fromLivingEntity(LivingEntity entity) {
        return Shooter.of(entity);
    }

    ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw);

    void melee();

    void aim(boolean isAim);

    void crawl(boolean isCrawl);

    /** One entity's gun handling: what it holds, its stance and the shots it fired. */
    final class Shooter implements IGunOperator {
        private static final Map<LivingEntity, Shooter> SHOOTERS = new WeakHashMap<>();
        public boolean holdingGun;
        public int ammo = 30;
        public boolean aiming;
        public boolean crawling;
        public int melees;
        /** Each shot as {pitch, yaw}. */
        public final List<float[]> shots = new ArrayList<>();

        static synchronized Shooter of(LivingEntity entity) {
            return SHOOTERS.computeIfAbsent(entity, e -> new Shooter());
        }

        @Override
        public ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw) {
            if (!holdingGun) return ShootResult.NOT_DRAW;
            if (ammo <= 0) return ShootResult.NO_AMMO;
            ammo--;
            shots.add(new float[] {pitch.get(), yaw.get()});
            return ShootResult.SUCCESS;
        }

        @Override
        public void melee() {
            if (holdingGun) melees++;
        }

        @Override
        public void aim(boolean isAim) {
            aiming = isAim && holdingGun;
        }

        @Override
        public void crawl(boolean isCrawl) {
            crawling = isCrawl;
        }
    }
}
